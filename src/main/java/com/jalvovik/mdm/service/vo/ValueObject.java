package com.jalvovik.mdm.service.vo;

/**
 * 
 * @class ValueObject
 * @brief Empty interface used to denote that a class is a VO object.
 *        This provides readability to the code.
 */
public interface ValueObject {

}
