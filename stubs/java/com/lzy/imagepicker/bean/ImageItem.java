// Stand-in for com.lzy.imagepicker (ImagePicker library), written from this app's calls.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** One image handed to the preview: its path (a local file path or a URL). */
public class ImageItem implements Serializable {
    public String path;
}
