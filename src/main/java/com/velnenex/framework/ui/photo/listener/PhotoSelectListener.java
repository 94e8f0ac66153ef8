package com.velnenex.framework.ui.photo.listener;

import com.velnenex.framework.ui.photo.model.PhotoModel;

import java.util.List;

/**
 * Result of the photo picker.
 */
public interface PhotoSelectListener {
    void onResultSelect(List<PhotoModel> photoList);

    void onResultSelectCompressPath(List<String> photoPathList);

    void onCancel();
}
