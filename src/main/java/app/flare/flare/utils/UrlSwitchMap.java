/*
 * Holds a lookup table from ApiRequestParams.Urls ordinals to small case numbers, filled once when
 * the class loads.
 */
package app.flare.flare.utils;

// Case indices for switching over ApiRequestParams.Urls values
public final class UrlSwitchMap {
    /**
     * The array is sized to the enum's constant count, so every ordinal is a valid index;
     * constants not assigned below stay 0.
     */
    public static final int[] caseIndex = new int[ApiRequestParams.Urls.values().length];

    static {
        // Each listed constant gets a distinct number from 1 to 17 in this order. The numbers are
        // keyed by constant rather than by position in the enum, so reordering the enum does not
        // change them.
        caseIndex[ApiRequestParams.Urls.INTIAL_SCREEN_WITHOUT_DEST.ordinal()] = 1;
        caseIndex[ApiRequestParams.Urls.GET_SAVED_LOCATIONS.ordinal()] = 2;
        caseIndex[ApiRequestParams.Urls.FACEBOOK_REQUEST.ordinal()] = 3;
        caseIndex[ApiRequestParams.Urls.PHONE_VERIFY.ordinal()] = 4;
        caseIndex[ApiRequestParams.Urls.CODE_VERIFCATION.ordinal()] = 5;
        caseIndex[ApiRequestParams.Urls.REGISTER_MOBILE.ordinal()] = 6;
        caseIndex[ApiRequestParams.Urls.BOOKING_RIDE.ordinal()] = 7;
        caseIndex[ApiRequestParams.Urls.TRACK_RIDE.ordinal()] = 8;
        caseIndex[ApiRequestParams.Urls.TRACK_RIDE_TEST.ordinal()] = 9;
        caseIndex[ApiRequestParams.Urls.CANEL_TRIP.ordinal()] = 10;
        caseIndex[ApiRequestParams.Urls.ADD_SAVED_LOCATION.ordinal()] = 11;
        caseIndex[ApiRequestParams.Urls.REMOVE_SAVED_LOCATION.ordinal()] = 12;
        caseIndex[ApiRequestParams.Urls.INITAPP.ordinal()] = 13;
        caseIndex[ApiRequestParams.Urls.CONNECT_CAREEM_FB.ordinal()] = 14;
        caseIndex[ApiRequestParams.Urls.CHECK_BOOKING.ordinal()] = 15;
        caseIndex[ApiRequestParams.Urls.AUTH_UBER.ordinal()] = 16;
        caseIndex[ApiRequestParams.Urls.RATE_BOOKING.ordinal()] = 17;
    }
}
