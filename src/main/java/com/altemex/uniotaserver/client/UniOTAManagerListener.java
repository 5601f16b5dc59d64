package com.altemex.uniotaserver.client;

/**
 * OTA Server results callback interface
 */
public interface UniOTAManagerListener {

    /**
      * OTA error callback, this callback occurred abnormally
      * @param error error information
      */
    public void onError(UniOTAError error);

    /**
      * OTA results return, check this callback occurred when the version.
      * @param result
      */
    public void onResult(UniOTAResult result);

    /**
      * OTA event back, called to download at every stage
      * @param type event type
      * @param event event details
      */
    public void onEvent(UniOTAEvent.Event type,UniOTAEvent event);
}
