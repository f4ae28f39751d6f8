package com.lorvivel.networkproxy.data.response;

import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.sdk.object.Permission;

import java.util.ArrayList;

/**
 * The public record of an application: its name, image, description, permissions and Android
 * package.
 */
public abstract class ApplicationMetadata extends BaseResponseData {

    public String name;
    public String imageUrl;
    public String description;
    public ArrayList<Permission> permissions;

    public ApplicationMetadata(Object object) {
        super(object);
    }

    public String getDescription() {
        return description;
    }

    /**
     * The Android package the application registered.
     */
    public abstract String getPackageName();
}
