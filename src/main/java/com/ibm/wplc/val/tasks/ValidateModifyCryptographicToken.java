package com.ibm.wplc.val.tasks;

/**
 * Validate modify cryptographic token task. All logic is inherited from
 * {@link BaseSecurityValidate}.
 */
public class ValidateModifyCryptographicToken extends BaseSecurityValidate {
}
