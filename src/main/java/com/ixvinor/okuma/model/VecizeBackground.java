package com.ixvinor.okuma.model;

/**
 * One background of the backgrounds list, read by Gson from the service's JSON.
 */
public class VecizeBackground {

    private String thumbnailUrl;
    private String fullUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }
}
