package share.staging

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility
import java.io.File
import java.io.FileNotFoundException

object ImageStaging {
    /**
     * Helper method to create a GraphRequest for uploading an image to the staging endpoint.
     *
     * @param accessToken The access token to be associated with the request.
     * @param imageUri The file:// or content:// URI of the image that should be staged.
     * @param callback A callback that will be called to report the success or failure of the request.
     * @return A new GraphRequest that may be executed to upload the image.
     * @throws FileNotFoundException If the input file does not exist or permissions do not allow
     * access.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createImageStagingRequest(
        accessToken: AccessToken?,
        imageUri: Uri,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        // The path can be null even for a file-style Uri; then the file branch is skipped and the
        // Uri falls through to the second check.
        val contentUriPath = imageUri.path
        return if (Utility.isFileUri(imageUri) && contentUriPath != null) {
            // Handle a file:// Uri like a regular File.
            val imageFile =
                File(contentUriPath)
            createFileStagingRequest(accessToken, imageFile, callback)
        } else if (Utility.isContentUri(imageUri)) {
            val parcelableResource =
                GraphRequest.ParcelableResourceWithMimeType(imageUri, "image/png")
            // Capacity 1 because the request carries a single "file" parcelable.
            val parameters = Bundle(1)
            parameters.putParcelable("file", parcelableResource)
            GraphRequest(
                accessToken,
                "me/staging_resources",
                parameters,
                HttpMethod.POST,
                callback
            )
        } else {
            // Unsupported Uris raise FacebookException, which is unchecked and not the declared
            // FileNotFoundException.
            throw FacebookException("The image Uri must be either a file:// or content:// Uri")
        }
    }

    /**
     * Helper method to create a GraphRequest for uploading an image to the staging endpoint.
     *
     * @param accessToken The access token to be associated with the request.
     * @param file The file that should be staged.
     * @param callback A callback that will be called to report the success or failure of the request.
     * @return A new GraphRequest that may be executed to upload the image.
     * @throws FileNotFoundException If the input file does not exist or permissions do not allow
     * access.
     */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createFileStagingRequest(
        accessToken: AccessToken?,
        file: File,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        // open throws FileNotFoundException when the file is missing or unreadable, which is why
        // both methods declare it. The descriptor is handed to the request and not closed here.
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val parcelableResource =
            GraphRequest.ParcelableResourceWithMimeType(descriptor, "image/png")
        val parameters = Bundle(1)
        parameters.putParcelable("file", parcelableResource)
        return GraphRequest(
            accessToken,
            "me/staging_resources",
            parameters,
            HttpMethod.POST,
            callback
        )
    }
}
