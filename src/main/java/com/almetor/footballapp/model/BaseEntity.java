/*
 * Base response shape for the app: success() reports true only when ret is exactly 0.
 */
package com.almetor.footballapp.model;

import java.io.Serializable;

public class BaseEntity implements Serializable {
    public boolean success() {
        return 0 == ret;
    }

    public int ret;
    public String msg;
}
