package com.galtarel.shamir.ui.interfaces;

import com.lorvivel.resources.authentication.AuthenticateData;

/**
 * On failure only a numeric Lorvivel error code is passed, not data.
 */
public interface ILorvivelCallback {
    void onSuccess(AuthenticateData authenticateData);

    void onError(int lorvivelErrorCode);
}
