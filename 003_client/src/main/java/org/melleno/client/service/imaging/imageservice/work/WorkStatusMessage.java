package org.melleno.client.service.imaging.imageservice.work;

/**
 * Status messages for {@link ImageWork}.
 * <p>
 * Status messages will be displayed via a status listener.
 */
enum WorkStatusMessage {

    LoadingFromCache("Loading preview"),

    LoadingOriginalImage("Loading photo"),

    SavingToCache("Saving preview"),

    Done("");

    private String text;

    private WorkStatusMessage(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

}
