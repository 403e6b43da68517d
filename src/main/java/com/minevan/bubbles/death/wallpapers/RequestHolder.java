package com.minevan.bubbles.death.wallpapers;

import com.bumptech.glide.request.Request;

/** Keeps a Glide request so that it can be found and cleared later. */
public class RequestHolder {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
