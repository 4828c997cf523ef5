/*
 * A plain mutable bean that Manager builds at sign-in and changes in place after each update the
 * server accepts, so every holder of the same User sees the change. Boxed fields stay null until
 * set, and vip defaults to false. datingInformations must be set before Manager writes the dating
 * codes into it.
 */
package com.m123.chat.android.library.bean;

/**
 * The signed-in user's profile as the chat server gives it.
 */
public class User {

    /**
     * Becomes the empty string after a deleted description.
     */
    private String comment;
    private Integer serviceType;
    private DatingInformations datingInformations;
    private Integer weight;
    private Integer height;
    private boolean vip;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getServiceType() {
        return serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public DatingInformations getDatingInformations() {
        return datingInformations;
    }

    public void setDatingInformations(DatingInformations datingInformations) {
        this.datingInformations = datingInformations;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
