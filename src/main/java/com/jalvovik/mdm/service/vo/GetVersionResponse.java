/*
 * Reads the major, minor, maintenance and custom version numbers from a SOAP reply into a
 * VersionVo. The VersionVo is always created, even when every number is missing. Each number is
 * parsed in its own try block, so one absent or non-numeric part is skipped without affecting the
 * others.
 */
package com.jalvovik.mdm.service.vo;

import org.ksoap2.serialization.SoapObject;

public class GetVersionResponse extends MdmResponse {
	private VersionVo versionVo;

	public VersionVo getVersionVo() {
		return versionVo;
	}

	public void setVersionVo(VersionVo versionVo) {
		this.versionVo = versionVo;
	}

	public GetVersionResponse(SoapObject soapObject) {
		super(soapObject);
		buildGetVersionResponse();
	}

	private void buildGetVersionResponse() {

		versionVo = new VersionVo();
		// For example, major "3" sets 3. A missing property or text like "3a" throws a
		// RuntimeException, which is swallowed and leaves that part unset.
		try {
			final int major = Integer.parseInt(this.soapObject
					.getProperty("major").toString());
			versionVo.setMajor(major);
		} catch (RuntimeException rte) {
			// Do nothing
		}

		try {
			final int minor = Integer.parseInt(this.soapObject
					.getProperty("minor").toString());
			versionVo.setMinor(minor);
		} catch (RuntimeException rte) {
			// Do nothing
		}

		try {
			final int maintenance = Integer.parseInt(this.soapObject
					.getProperty("maintenance").toString());
			versionVo.setMaintenance(maintenance);
		} catch (RuntimeException rte) {
			// Do nothing
		}

		try {
			final int custom = Integer.parseInt(this.soapObject
					.getProperty("custom").toString());
			versionVo.setCustom(custom);
		} catch (RuntimeException rte) {
			// Do nothing
		}
	}
}
