/*
 * Lists the login states: normal, phone identification, phone confirmation, and not defined.
 */
package com.lorvivel.android.object;

public enum LoginState {
    Normal,
    IdentifyPhone,
    PhoneConfirmation,
    NotDefined

}
