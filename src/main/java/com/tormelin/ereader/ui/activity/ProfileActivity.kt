/*
 * Runs the user profile screen: it shows the current user's avatar, frame, account, nickname,
 * gender and introduction, and lets the user change the avatar and gender or open the nickname and
 * introduction editors. A new avatar goes from the avatar sheet to a permission check, then to the
 * camera or the gallery, then to the system crop screen, and finally to `uploadAvatar`. Each step
 * hands over through `onActivityResult`, and the `captureUri`, `cropFile` and `croppedUri` fields
 * carry state between a launch and its result. The view model's two observables drive
 * `bindUserInfo` and `showModifyResult`; the second closes the progress dialog that each change
 * request opened.
 */
package com.tormelin.ereader.ui.activity

import android.Manifest
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.tormelin.ereader3.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.User
import com.tormelin.component.core.util.PermissionUtil
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.core.util.PhotoUriUtil
import com.tormelin.ereader.core.util.StorageUtil
import com.tormelin.ereader.core.util.SystemUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_profile.*
import java.io.File

class ProfileActivity : BaseBusActivity(), View.OnClickListener {
    /**
     * Created on first access, which is the `observeViewModel` call in `doOnCreated`.
     */
    private val userCenterViewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }
    /**
     * Built once, on its first `show()`. Its three items send clicks to this activity's `onClick`,
     * so their ids must be handled there.
     */
    private val avatarDialog: BottomSheetDialog by lazy {
        BottomSheetDialog(this@ProfileActivity).apply {
            val view = this@ProfileActivity.layoutInflater.inflate(R.layout.profile_choose_avatar_dialog, null).apply {
                findViewById<TextView>(R.id.chooseAvatarFromCameraView).setOnClickListener(this@ProfileActivity)
                findViewById<TextView>(R.id.chooseAvatarFromGalleryView).setOnClickListener(this@ProfileActivity)
                findViewById<TextView>(R.id.chooseAvatarCloseView).setOnClickListener(this@ProfileActivity)
            }
            setContentView(view)
        }
    }
    private val genderDialog: BottomSheetDialog by lazy {
        BottomSheetDialog(this@ProfileActivity).apply {
            val view = this@ProfileActivity.layoutInflater.inflate(R.layout.profile_choose_gender_dialog, null).apply {
                findViewById<TextView>(R.id.chooseGenderMenView).setOnClickListener(this@ProfileActivity)
                findViewById<TextView>(R.id.chooseGenderWomenView).setOnClickListener(this@ProfileActivity)
                findViewById<TextView>(R.id.chooseGenderCloseView).setOnClickListener(this@ProfileActivity)
            }
            setContentView(view)
        }
    }
    /**
     * Must be assigned before `observeViewModel` runs, because the observers call
     * `showModifyResult`, which dismisses this dialog.
     */
    private lateinit var progressDialog: SimpleProgressDialog
    /**
     * Set by `captureImage` as the camera's output target and read when the capture result comes
     * back. It is then cleared.
     */
    private var captureUri: Uri? = null
    /**
     * Holds the file the camera writes into. It is cleared after a capture result, but the file
     * stays on disk.
     */
    private var cropFile: File? = null
    /**
     * Set by `cropImage` as the crop output and consumed on the crop result. It is cleared there
     * so that a repeated result can't upload twice.
     */
    private var croppedUri: Uri? = null

    /**
     * A null user leaves every view as it is. For `sex`, a value of 1 shows the men string, 2
     * shows the women string, and any other value (for example 0) shows unknown. A blank frame URL
     * hides the frame with INVISIBLE, so the frame still keeps its layout space.
     */
    private fun bindUserInfo(activity: ProfileActivity, user: User?) {
        user?.apply {
            ImageLoader.loadToImageView(activity.headView, headImgUrl,
                com.tormelin.ereader3.R.drawable.default_user_head,
                com.tormelin.ereader3.R.drawable.default_user_head)

            if (headFrameUrl.isNullOrBlank()) {
                activity.headFrameView.visibility = View.INVISIBLE
            } else {
                activity.headFrameView.visibility = View.VISIBLE
                ImageLoader.loadToImageView(activity.headFrameView, headFrameUrl)
            }

            activity.accountView.text = account
            activity.nicknameView.text = nickname
            when(sex) {
                1 -> activity.genderView.text = activity.getString(com.tormelin.ereader3.R.string.gender_men)
                2 -> activity.genderView.text = activity.getString(com.tormelin.ereader3.R.string.gender_women)
                else -> activity.genderView.text = activity.getString(com.tormelin.ereader3.R.string.gender_unknown)
            }
            activity.introduceView.text = if (introduction.isNullOrBlank()) {
                activity.getString(com.tormelin.ereader3.R.string.profile_introduction_hint)
            } else {
                introduction
            }
        }
    }

    private fun observeViewModel() {
        // Uses the activity as the lifecycle owner, so updates arrive only while the screen is
        // active.
        userCenterViewModel.userObservable.observe(this) {
            bindUserInfo(this, it)
        }
        userCenterViewModel.userInfoModifyObservable.observe(this) {
            showModifyResult(this, it)
        }
    }

    /**
     * If the launch fails, for example because no app can handle the pick, the exception is
     * printed and swallowed, and the user sees nothing happen.
     */
    private fun pickImageFromGallery() {
        try {
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, REQUEST_CODE_GET_IMAGE_FROM_GALLERY)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun captureImage() {
        try {
            cropFile = createCropFile()

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureUri = FileProvider.getUriForFile(this, "$packageName.fileProvider", cropFile!!)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                captureUri = Uri.fromFile(cropFile)
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When all three permissions are already held, the camera opens at once. Otherwise the answer
     * comes back in `onRequestPermissionsResult` under `REQUEST_PERMISSION_CAMERA`.
     */
    private fun requestCameraPermission() {
        val permissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

        if (PermissionUtil.hasSelfPermissions(this, *permissions)) {
            captureImage()
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CAMERA)
        }
    }

    /**
     * Same pattern as the camera request, but it checks only the two storage permissions and then
     * opens the gallery.
     */
    private fun requestStoragePermission() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        if (PermissionUtil.hasSelfPermissions(this, *permissions)) {
            pickImageFromGallery()
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_STORAGE)
        }
    }

    /**
     * Always returns `<external cache>/crop/cropped_avatar.jpg`, so each capture or crop
     * overwrites the same file. `mkdirs` returning false for a folder that already exists is
     * harmless.
     */
    private fun createCropFile(): File {
        val cacheDir = StorageUtil.getAppExternalCachePath(this) + "/crop/"
        File(cacheDir).mkdirs()
        return File(StringBuilder(cacheDir).append(CROPPED_AVATAR_FILE_NAME).append(CROPPED_AVATAR_FILE_FORMAT).toString())
    }

    /**
     * Asks the system crop activity for a square 360×360 image. For a capture, the input URI is
     * also the output (`croppedUri = uri`), so the crop overwrites the captured photo. For a
     * gallery pick, the output goes to the crop file.
     */
    private fun cropImage(uri: Uri, isCapture: Boolean) {
        try {
            val file = createCropFile()

            val intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", true)
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            intent.putExtra("outputX", 360)
            intent.putExtra("outputY", 360)
            // Grants are added for every pick below Android Q and for every capture. On Q and
            // above, a gallery pick gets no flags at this step.
            if (!SystemUtil.isAndroidQAndAbove() || isCapture) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (isCapture) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The output URI is also put into ClipData so that the grant flags cover it as
                    // well as the input URI.
                    intent.clipData = ClipData.newRawUri("output", uri)
                    croppedUri = uri
                } else {
                    croppedUri = Uri.fromFile(file)
                    // MIUI系统专属处理
                    if (uri.toString().contains("com.miui.gallery.open") && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        // Turns that gallery's URI into a path and back into a URI. If no path
                        // comes out, the crop-file URI set above stays as the output.
                        val imagePath = ImageUtil.convertImageUriToPath(this, uri)
                        if (!imagePath.isNullOrBlank()) {
                            croppedUri = ImageUtil.convertImagePathToUri(this, imagePath)
                        }
                    }
                }
            } else {
                croppedUri = Uri.fromFile(file)
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri)
            // Tells the crop activity to write to EXTRA_OUTPUT instead of returning a bitmap. This
            // is why the crop branch of `onActivityResult` reads `croppedUri` and ignores `data`.
            intent.putExtra("return-data", false)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            intent.putExtra("noFaceDetection", true)

            startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses the progress dialog for every result, including `Empty`. A failure shows the
     * exception's message when it is non-blank, and the generic failure string otherwise.
     */
    private fun showModifyResult(activity: ProfileActivity, result: Result2<*>) {
        activity.progressDialog.dismiss()
        when(result) {
            is Result2.Success -> {
                ToastUtil.showToast(activity, com.tormelin.ereader3.R.string.modify_success)
            }
            is Result2.Failure -> {
                if (result.exception != null && !result.exception?.message.isNullOrBlank()) {
                    ToastUtil.showToast(activity, result.exception?.message ?: "")
                } else {
                    ToastUtil.showToast(activity, com.tormelin.ereader3.R.string.modify_failed)
                }
            }
            is Result2.Empty -> {}
        }
    }

    /**
     * Wires click handling, creates the progress dialog, and only then starts observing, matching
     * the order `progressDialog` requires.
     */
    override fun doOnCreated(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener(this)
        titleView.text = getString(com.tormelin.ereader3.R.string.user_profile)
        avatarContainer.setOnClickListener(this)
        nicknameContainer.setOnClickListener(this)
        genderContainer.setOnClickListener(this)
        introduceContainer.setOnClickListener(this)

        progressDialog = SimpleProgressDialog(this)
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed step stops the chain here. Any pending URI fields keep their
        // values until the next launch overwrites them.
        if (resultCode != RESULT_OK) {
            return
        }

        when(requestCode) {
            REQUEST_CODE_GET_IMAGE_FROM_GALLERY -> {
                if (data?.data != null) {
                    try {
                        // On Q and above, the picked URI goes to the crop screen as it is. Below Q
                        // it is resolved to a file path and wrapped again as a FileProvider or
                        // file URI; if no path is found, nothing happens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            cropImage(data.data!!, false)
                        } else {
                            val filePath = PhotoUriUtil.getPath(this, data.data!!)
                            if (filePath != null) {
                                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    FileProvider.getUriForFile(this, "$packageName.fileProvider", File(filePath))
                                } else {
                                    Uri.fromFile(File(filePath))
                                }
                                cropImage(uri, false)
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            REQUEST_CODE_CAPTURE_IMAGE -> {
                // Crops the captured photo in place, then clears the capture state for the next
                // attempt.
                captureUri?.apply {
                    cropImage(captureUri!!, true)
                }
                captureUri = null
                cropFile = null
            }
            REQUEST_CODE_CROP_IMAGE -> {
                // Shows the progress dialog; `showModifyResult` closes it when the upload result
                // arrives.
                croppedUri?.apply {
                    progressDialog.show()
                    userCenterViewModel.uploadAvatar(contentResolver, croppedUri!!)
                    croppedUri = null
                }
            }
        }
    }

    /**
     * Handles both the screen's rows and the items inside the two bottom sheets, and each sheet
     * item dismisses its sheet first. Each tracked row reports its own fixed position id before
     * acting.
     */
    override fun onClick(view: View) {
        when(view.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.avatarContainer -> {
                SensorsDataHelper.reportCDClickPosition(40010100L)
                avatarDialog.show()
            }
            R.id.nicknameContainer -> {
                SensorsDataHelper.reportCDClickPosition(40010300L)
                ModifyNicknameActivity.start(this)
            }
            R.id.genderContainer -> {
                SensorsDataHelper.reportCDClickPosition(40010400L)
                genderDialog.show()
            }
            R.id.introduceContainer -> {
                SensorsDataHelper.reportCDClickPosition(40010500L)
                ModifyIntroduceActivity.start(this)
            }
            R.id.chooseAvatarFromCameraView -> {
                avatarDialog.dismiss()
                requestCameraPermission()
            }
            R.id.chooseAvatarFromGalleryView -> {
                avatarDialog.dismiss()
                requestStoragePermission()
            }
            R.id.chooseAvatarCloseView -> {
                avatarDialog.dismiss()
            }
            R.id.chooseGenderMenView -> {
                genderDialog.dismiss()
                progressDialog.show()
                // Sends "1" under the key `sexy`, which matches `sex == 1` in `bindUserInfo`. The
                // reply comes back through `userInfoModifyObservable`.
                userCenterViewModel.updateUserInfo(hashMapOf<String, Any>("sexy" to "1"))
            }
            R.id.chooseGenderWomenView -> {
                genderDialog.dismiss()
                progressDialog.show()
                // Sends "2", which matches `sex == 2` in `bindUserInfo`.
                userCenterViewModel.updateUserInfo(hashMapOf<String, Any>("sexy" to "2"))
            }
            R.id.chooseGenderCloseView -> {
                genderDialog.dismiss()
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_profile
    }

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    /**
     * Resumes the action that was waiting on the permission only if every requested permission was
     * granted; otherwise it shows a failure toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            REQUEST_PERMISSION_CAMERA -> {
                if (PermissionUtil.verifyPermissions(*grantResults)) {
                    captureImage()
                } else {
                    ToastUtil.showToast(this, com.tormelin.ereader3.R.string.request_permission_failed)
                }
            }
            REQUEST_PERMISSION_STORAGE -> {
                if (PermissionUtil.verifyPermissions(*grantResults)) {
                    pickImageFromGallery()
                } else {
                    ToastUtil.showToast(this, com.tormelin.ereader3.R.string.request_permission_failed)
                }
            }
        }
    }

    companion object {
        /**
         * A null context is ignored without starting anything.
         */
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, ProfileActivity::class.java))
        }

        /**
         * The result codes 11–13 tell the three activity results apart in `onActivityResult`. The
         * permission codes 1 and 2 are used only in `onRequestPermissionsResult`.
         */
        private const val REQUEST_CODE_GET_IMAGE_FROM_GALLERY = 12
        private const val REQUEST_CODE_CAPTURE_IMAGE = 11
        private const val REQUEST_CODE_CROP_IMAGE = 13
        private const val REQUEST_PERMISSION_CAMERA = 1
        private const val REQUEST_PERMISSION_STORAGE = 2
        private const val CROPPED_AVATAR_FILE_NAME = "cropped_avatar"
        private const val CROPPED_AVATAR_FILE_FORMAT = ".jpg"
    }
}
