package com.ibm.wplc.val.tasks;

/**
 * Validate modify deployed object task. All logic is inherited from
 * {@link BaseSecurityValidate}.
 * 
 * @see BaseSecurityValidate
 */
public class ValidateModifyDeployedObject extends BaseSecurityValidate {
}
