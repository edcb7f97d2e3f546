/*
 * Lets a screen get an image from the camera or the gallery, send it through a crop screen, and
 * pass the cropped URI and bitmap to a subclass hook. selectPhoto first checks the camera and
 * storage permissions. If either is missing, it requests them and stops; otherwise it shows a
 * two-item dialog that launches the chosen activity for a result. onActivityResult routes each
 * result by its request code. A camera bitmap is first written to a temp file to get a URI, while
 * a gallery result already carries one. Both go to cropImage, and the crop result reaches
 * onImageSelected.
 */
package com.ixlalor.tlkr_in.fragments

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.ixlalor.tlkr_in.R
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Base fragment for screens that pick a photo; subclasses call selectPhoto and receive the cropped
 * result through onImageSelected.
 */
open class ImagePickerFragment : BaseFragment() {

    companion object {
        private const val PERMISSION_REQUEST = 1003
        private const val REQUEST_CAMERA = 1004
        private const val SELECT_IMAGE = 1005
        /**
         * The leading slash matters because getUriFromBitmap appends this name directly to the
         * external storage directory path.
         */
        private const val TEMP_IMAGE_NAME = "/tlkr_temp.jpg"
    }

    /**
     * Handles three steps in order: camera or gallery result leads to cropping, and the crop
     * result leads to onImageSelected. Non-OK results, such as a user cancel, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera intent sets no output URI, so the photo is read from the "data"
                // extra. If that extra is missing or is not a Bitmap, the safe cast gives null and
                // nothing more happens.
                val bitmap = data?.extras?.get("data") as? Bitmap
                bitmap?.let {
                    getUriFromBitmap(it)?.let { u -> cropImage(u) }
                }
            } else if (requestCode == SELECT_IMAGE) {
                // The gallery URI is passed straight to cropping, with no copy made first.
                data?.data?.let {
                    cropImage(it)
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    val result = CropImage.getActivityResult(data)
                    // The cropped image is reloaded as a Bitmap from the crop result's URI; any
                    // failure here is only printed, so onImageSelected is not called.
                    val bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, result.uri)
                    onImageSelected(result.uri, bitmap)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    private fun checkPermissions(): Boolean {
        // The checks are nested, so true is returned only when both CAMERA and
        // WRITE_EXTERNAL_STORAGE are granted.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                return true
        }

        // Both permissions are requested together even if one is already granted. False tells
        // selectPhoto to stop, so the dialog does not appear in this call.
        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST)
        return false
    }

    protected fun selectPhoto() {
        if (!checkPermissions()) return

        // prompt photo from
        AlertDialog.Builder(activity!!)
                .setTitle("Upload Photo")
                .setItems(arrayOf("Photo from Camera", "Photo from Gallery")) { dialog, index ->
                    when (index) {
                        // Indices 0 and 1 follow the order of the item labels in the array above.
                        0 -> {
                            val takePicture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            startActivityForResult(takePicture, REQUEST_CAMERA)
                        }
                        1 -> {
                            val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            pickPhoto.type = "image/*"
                            startActivityForResult(Intent.createChooser(pickPhoto, "Select Photo"), SELECT_IMAGE)
                        }
                    }
                }
                .setNegativeButton("Cancel") { _, _ ->
                }
                .setCancelable(true)
                .show()
    }

    /**
     * The PNG format ignores the quality value of 100. Each call writes to the same fixed file
     * name, so it overwrites the previous temp image. It returns a file URI, or null after any
     * exception.
     */
    private fun getUriFromBitmap(bitmap: Bitmap): Uri? {
        return try {
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
            val byteArray = bytes.toByteArray()
            val outputFile = File(Environment.getExternalStorageDirectory().path + TEMP_IMAGE_NAME)
            // use closes the stream even when write or flush throws.
            FileOutputStream(outputFile).use { fileOutputStream ->
                fileOutputStream.write(byteArray)
                fileOutputStream.flush()
            }

            return Uri.fromFile(outputFile)

        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * The crop activity is started with this fragment as its target, so its result arrives in
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE. Rotation is allowed and the aspect
     * ratio is free.
     */
    private fun cropImage(imageUri: Uri) {
        CropImage
                .activity(imageUri)
                .setActivityMenuIconColor(resources.getColor(R.color.colorPrimary))
                .setAllowRotation(true)
                .setAutoZoomEnabled(true)
                .setFixAspectRatio(false)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(context!!, this)
    }

    /**
     * It does nothing by default. It is called only after a crop succeeds and its bitmap loads.
     */
    protected open fun onImageSelected(uri: Uri, bitmap: Bitmap) {}
}
