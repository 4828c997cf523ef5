/*
 * A mutable holder of two boxed codes. Both stay null until set, and Manager fills them from the
 * sign-in answer or after an update the server accepts.
 */
package com.m123.chat.android.library.bean;

/**
 * The dating choice of a user: the dating type (1 fun, 2 serious, 3 both) and the sex looked for
 * (1 men, 2 women, 3 both).
 */
public class DatingInformations {

    private Integer type;
    private Integer sex;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }
}
