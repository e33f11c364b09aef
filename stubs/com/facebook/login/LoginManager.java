// Stand-in for the Facebook SDK's LoginManager: a sign-in answers the registered callback on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    /** The request code the SDK's login uses (CallbackManagerImpl.RequestCodeOffset.Login). */
    private static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private static String nextToken;
    private static String nextError;

    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Test hook (no Facebook service here): every following sign-in succeeds with {@code token},
     * fails with {@code error} when that is non-null, or is cancelled when both are null (the default).
     */
    public static synchronized void setNextResult(String token, String error) {
        nextToken = token;
        nextError = error;
    }

    /**
     * Stands for the SDK's login screen: once the caller's main-thread work is done, its result comes
     * back through the callback manager last given to registerCallback, as onActivityResult would.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String token;
        final String error;
        synchronized (LoginManager.class) {
            token = nextToken;
            error = nextError;
        }
        final int resultCode = token == null && error == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        final Intent data = new Intent().putExtra("token", token).putExtra("error", error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
                }
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                String token = data == null ? null : data.getStringExtra("token");
                if (resultCode == Activity.RESULT_CANCELED || (error == null && token == null)) {
                    callback.onCancel();
                } else if (error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(token)));
                }
                return true;
            }
        });
    }
}
