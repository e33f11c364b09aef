package app.flare.flare.utils;

// Case indices for switching over ApiRequestParams.Urls values
public final class UrlSwitchMap {
    /**
     * Indexed by ordinal and sized from values(), so every constant has a slot. A constant not set
     * below keeps 0 and matches no case.
     */
    public static final int[] $SwitchMap$app$flare$flare$utils$ApiService$Urls = new int[ApiRequestParams.Urls.values().length];

    static {
        // Ordinals are read when the class loads, so reordering the enum keeps this map correct. A
        // new constant still needs its own line here with the next free number, 18.
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.INTIAL_SCREEN_WITHOUT_DEST.ordinal()] = 1;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.GET_SAVED_LOCATIONS.ordinal()] = 2;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.FACEBOOK_REQUEST.ordinal()] = 3;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.PHONE_VERIFY.ordinal()] = 4;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.CODE_VERIFCATION.ordinal()] = 5;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.REGISTER_MOBILE.ordinal()] = 6;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.BOOKING_RIDE.ordinal()] = 7;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.TRACK_RIDE.ordinal()] = 8;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.TRACK_RIDE_TEST.ordinal()] = 9;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.CANEL_TRIP.ordinal()] = 10;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.ADD_SAVED_LOCATION.ordinal()] = 11;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.REMOVE_SAVED_LOCATION.ordinal()] = 12;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.INITAPP.ordinal()] = 13;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.CONNECT_CAREEM_FB.ordinal()] = 14;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.CHECK_BOOKING.ordinal()] = 15;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.AUTH_UBER.ordinal()] = 16;
        $SwitchMap$app$flare$flare$utils$ApiService$Urls[ApiRequestParams.Urls.RATE_BOOKING.ordinal()] = 17;
    }
}
