/*
 * Abstract uploader that adds a batch photo upload method to the resource uploader contract.
 */
package app.valvavik.upload;

import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.resourcestorage.OPSResourceUploader;

import java.util.ArrayList;

public abstract class PhotoUploader implements OPSResourceUploader {
    public abstract void uploadPhotos(ArrayList<PhotoModel> images);
}
