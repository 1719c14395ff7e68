/*
 * Sends a device location and manifest number to the server's GPS coordinates service on a
 * background AsyncTask, logging failures without retrying or reporting to the caller.
 * sendNewCoordinates starts one task per non-null location. doInBackground builds the request from
 * the latitude and longitude strings plus the user name and session id held statically on
 * MdmApplication. onPostExecute sorts the response into success, authentication error, application
 * error or described failure.
 */
package com.jalvovik.mdm.task;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.service.MdmUpdateGpsCoordinatesService;
import com.jalvovik.mdm.service.vo.MdmGpsCoordinatesVo;
import com.jalvovik.mdm.service.vo.MdmResponse;
import com.jalvovik.mdm.service.vo.MdmUpdateGpsCoordinatesResponse;
import com.jalvovik.mdm.service.vo.UpdateGPSCoordinates;
import com.jalvovik.mdm.util.MdmDataUtil;

public class UpdateCoordinates {

    private static final String TAG = "Update Coordinates Task";

    public void sendNewCoordinates(Location loc, String manifestNumber) {
        if (loc != null) {
            // GPS location update call.
            new UpdateCoordinatesTask(manifestNumber).execute(loc);
        }

    }

    /**
     * Static nested class, so a running task keeps no reference to the outer object.
     */
    private static class UpdateCoordinatesTask extends AsyncTask<Location, Void, MdmUpdateGpsCoordinatesResponse> {

        private final String taskManifestNum;

        UpdateCoordinatesTask(String manifestNumber) {
            this.taskManifestNum = manifestNumber;
        }

        @Override
        protected MdmUpdateGpsCoordinatesResponse doInBackground(Location... params) {

            // Only the first location passed to execute is used.
            Location location = params[0];
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());

            Log.i(TAG, "sending GPS coordinates via web service, lat:" + latitude + " long:" + longitude);

            MdmGpsCoordinatesVo mdmGpsCoordinatesVo = new MdmGpsCoordinatesVo();
            // Add data to mdmGpsCoordinatesVo from location.
            mdmGpsCoordinatesVo.setLatitude(latitude);
            mdmGpsCoordinatesVo.setLongitude(longitude);
            mdmGpsCoordinatesVo.setManifestNumber(taskManifestNum);
            // Read on the background thread when the task runs, not when it is created.
            String userName = MdmApplication.userName;
            String sessionID = MdmApplication.sessionId;

            UpdateGPSCoordinates result = null;
            result = MdmDataUtil.buildGpsCoordinatesObject(userName, sessionID, mdmGpsCoordinatesVo);

            // updating new GPS Coordinates API.
            MdmUpdateGpsCoordinatesService service = new MdmUpdateGpsCoordinatesService();
            MdmUpdateGpsCoordinatesResponse response = service.updateGpsCoordinatesResponse(result);
            return response;
        }

        @Override
        protected void onPostExecute(MdmUpdateGpsCoordinatesResponse responseResult) {
            super.onPostExecute(responseResult);
            // Success needs no action; the following branches only log.
            if (responseResult != null && responseResult.getStatus() != null
                    && MdmResponse.SUCCESS.equals(responseResult.getStatus().getCode())) {

            } else if (responseResult != null && responseResult.getStatus() != null
                    && (MdmResponse.CREDENTIAL_ERROR.equals(responseResult.getStatus().getCode()) || MdmResponse.ACCESS_TOKEN_INVALID_ERROR
                            .equals(responseResult.getStatus().getCode()))) {

                Log.e(TAG, "Authentication Error.");
            } else if (responseResult != null && responseResult.getStatus() != null
                    && MdmResponse.APPLICATION_ERROR.equals(responseResult.getStatus().getCode())
                    && responseResult.getMessages() != null && responseResult.getMessages().size() > 0) {

                // Only the first server message is logged.
                Log.e(TAG, responseResult.getMessages().get(0));
            } else if (responseResult != null && responseResult.getStatus() != null
                    && !(MdmResponse.SUCCESS.equals(responseResult.getStatus().getCode()))
                    && responseResult.getStatus().getDescription() != null && !(responseResult.getStatus().getDescription().isEmpty())) {
                // Other failures with a non-empty description log it; a null response or status is
                // dropped silently.
                Log.e(TAG, responseResult.getStatus().getDescription());
            }
        }
    }

}
