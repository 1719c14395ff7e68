/*
 * Shows one driver task, lets the user attach or clear a photo for it, and returns a completion
 * result to the caller. onCreate loads the task by the "DriverTaskId" extra and fills the views,
 * using the stop, package type and service type DAOs to resolve codes into readable text. A photo
 * comes back through onActivityResult. It is scaled to the screen width, written as a reduced copy
 * under cameraFolder, and its path is stored on the task and in the database. newPhotoTaken
 * records that the image was changed, and onDestroy turns it into an event log entry.
 * completeDriverTask finishes with RESULT_OK and extras shaped by the task type's completion
 * method.
 */
package com.jalvovik.mdm.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat

import com.jalvovik.mdm.MdmApplication
import com.jalvovik.mdm.R
import com.jalvovik.mdm.db.MdmDriverTaskDao
import com.jalvovik.mdm.db.MdmDriverTaskTypeDao
import com.jalvovik.mdm.db.MdmPackageTypeDao
import com.jalvovik.mdm.db.MdmReferenceStopDao
import com.jalvovik.mdm.db.MdmServiceTypeDao
import com.jalvovik.mdm.db.vo.MdmDriverTaskVo
import com.jalvovik.mdm.db.vo.MdmEventLogVo
import com.jalvovik.mdm.fragment.ImageSourcePickerDialogFragment
import com.jalvovik.mdm.fragment.ResponsiveInformationDialogFragment
import com.jalvovik.mdm.fragment.ValuePromptDialogFragment
import com.jalvovik.mdm.fragment.YesNoDialogFragment
import com.jalvovik.mdm.util.ExifUtil
import com.jalvovik.mdm.util.MdmVersionUtil
import com.jalvovik.mdm.util.ScalingUtilities

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Calendar

class DriverTaskDetails : MdmBaseActivity() {
    /**
     * Display width in pixels, set in onCreate. Every decode uses it as both target width and
     * height, so images are scaled to fit a square of screen width.
     */
    private var screenWidth: Int = 0
    /**
     * Assigned only when the intent carries "DriverTaskId". Without it, onCreate finishes before
     * any other member reads the task.
     */
    private lateinit var driverTask: MdmDriverTaskVo
    private var imageView: ImageView? = null
    private var clearImageButton: ImageView? = null
    private var visitId: String? = null
    /**
     * Content URI from a PICK_FROM_FILE result; getBitmapFromImageUri opens it twice.
     */
    private var imageCaptureUri: Uri? = null
    private var taskBitmap: Bitmap? = null
    /**
     * The most recently decoded photo; it is both written to disk and shown in imageView.
     */
    private var newBitmap: Bitmap? = null
    /**
     * Request code for picked files. Any other request code that returns RESULT_OK is handled as
     * an image already stored at newImagePath.
     */
    private val PICK_FROM_FILE = 2
    /**
     * Must be set through setImagePathOnTask before a non-PICK_FROM_FILE result arrives, or
     * reading it in onActivityResult throws UninitializedPropertyAccessException.
     */
    private lateinit var newImagePath: String
    /**
     * Set whenever the task's image is saved or cleared. onDestroy reads it to decide whether to
     * log an image event.
     */
    var newPhotoTaken = false

    /**
     * Base folder on external storage; saveBitmapToFile writes into its "reduced" subfolder.
     */
    private val cameraFolder: String = Environment.getExternalStorageDirectory().toString() + "/JALVOVIK"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so that the layout inflates with it.
        setTheme(R.style.DeliveryTheme)
        setContentView(R.layout.activity_mdm_task_detail)

        val toolbar = findViewById<View>(R.id.delivery_toolbar) as Toolbar
        val targetViewFrame = findViewById<View>(R.id.targetView) as FrameLayout
        targetViewFrame.visibility = View.GONE
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        // On API 21 and later the toolbar is padded by the inherited statusBarHeight so that its
        // content sits below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            // AppBar responsive padding top
            toolbar.setPadding(0, statusBarHeight, 0, 0)
        }
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        screenWidth = size.x
        // getIntExtra's default of 0 is never used, because the extra's presence is checked first.
        // Without the id the activity cancels and returns, so no listeners or image views are set
        // up.
        if (intent.hasExtra("DriverTaskId")) {
            val driverTaskId = intent.getIntExtra("DriverTaskId", 0)
            driverTask = loadDriverTaskInfo(driverTaskId)
            displayTaskDetail(driverTask)
        } else {
            this.setResult(Activity.RESULT_CANCELED)
            this.finish()
            return
        }
        // Optional; if absent it stays null, and saveTaskDetailEvent then stores the text "null"
        // through toString().
        if (intent.hasExtra("visitId")) {
            visitId = intent.getStringExtra("visitId")
        }

        val fab = findViewById<View>(R.id.fab)
        // The picker is keyed by the task type code, which is passed to the dialog fragment.
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showImageSourcePicker(driverTask.taskTypeCode)
            }
        })

        imageView = findViewById<View>(R.id.pictureImageView) as ImageView
        clearImageButton = findViewById<View>(R.id.clearImageButton) as ImageView

        // An existing image is decoded to fit the screen-width square, then rotated according to
        // its EXIF data, and the clear button is shown. With no stored path the clear button is
        // hidden.
        if (driverTask != null && driverTask.imagePath != null && driverTask.imagePath.length > 0) {
            val imagePath = driverTask.imagePath
            taskBitmap = ScalingUtilities.decodeFile(imagePath, screenWidth, screenWidth, ScalingUtilities.ScalingLogic.FIT)
            taskBitmap = ExifUtil.rotateBitmap(driverTask.imagePath, taskBitmap)
            imageView!!.setImageBitmap(taskBitmap)
            imageView!!.visibility = View.VISIBLE
            clearImageButton?.visibility = View.VISIBLE
        } else {
            clearImageButton?.visibility = View.GONE
        }
    }

    /**
     * Stores the path that the non-file branch of onActivityResult decodes; onDestroy resets it to
     * "".
     */
    fun setImagePathOnTask(path: String) {
        this.newImagePath = path
    }

    /**
     * The scanner is disabled before the picker opens. Without storage permission, the rationale
     * dialog is shown when the system asks for one, and the permission is requested only if the
     * user presses OK; otherwise it is requested at once. In both cases the picker is not shown on
     * this call.
     */
    private fun showImageSourcePicker(taskType: String) {
        if (isStoragePermissionGranted()) {
            val mdmApplication = MdmApplication.getApplicationInstance()
            mdmApplication.disableScanner()

            val imageSourcePicker = ImageSourcePickerDialogFragment.newInstance(getString(R.string.select_image), taskType)
            imageSourcePicker.show(fragmentManager, "ImageSourcePickerDialog")
        } else {
            // show alert dialog Explaining here why this permission is necessary
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val responsiveInfoDialogFragment = ResponsiveInformationDialogFragment.newInstance(getString(R.string.storage_permission_rationale))
                responsiveInfoDialogFragment.setDialogResult(object : ResponsiveInformationDialogFragment.DialogResult {
                    override fun processResult(isOkSelected: Boolean) {
                        if (isOkSelected) {
                            requestStoragePermission()
                        }
                    }
                })
                responsiveInfoDialogFragment.show(fragmentManager, "responsiveInfoDialog")
            } else {
                requestStoragePermission()
            }
        }
    }

    /**
     * Up navigation reuses onBackPressed, so both exits report RESULT_CANCELED.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        this.setResult(Activity.RESULT_CANCELED)
        this.finish()
    }

    /**
     * Code fields are first shown raw. The package and service type codes are then replaced by the
     * looked-up desc1 when it is non-empty. Destination rows are hidden when the code is null or
     * empty, and the package count when it is 0.
     */
    private fun displayTaskDetail(driverTask: MdmDriverTaskVo) {
        val taskTypeTV = findViewById<View>(R.id.task_type) as TextView
        taskTypeTV.text = driverTask.taskTypeCode

        val originatingStopTV = findViewById<View>(R.id.originating_stop_code) as TextView
        originatingStopTV.text = driverTask.originatingStopCode

        val orgStopAdTV = findViewById<View>(R.id.originating_stop_address) as TextView
        orgStopAdTV.text = buildStopAddress(driverTask.originatingStopCode)

        if (driverTask.destinationStopCode != null && driverTask.destinationStopCode.length > 0) {
            val destinationStopTV = findViewById<View>(R.id.destination_stop_code) as TextView
            destinationStopTV.text = driverTask.destinationStopCode

            val desStopAdTV = findViewById<View>(R.id.destination_stop_address) as TextView
            desStopAdTV.text = buildStopAddress(driverTask.destinationStopCode)
        } else {
            val destinationStopTV = findViewById<View>(R.id.destination_stop_code) as TextView
            destinationStopTV.visibility = View.GONE

            val desStopAdTV = findViewById<View>(R.id.destination_stop_address) as TextView
            desStopAdTV.visibility = View.GONE
        }

        val notesTV = findViewById<View>(R.id.notes) as TextView
        notesTV.text = driverTask.notes

        val customerNameTV = findViewById<View>(R.id.customer_name) as TextView
        customerNameTV.text = driverTask.customerName

        val customerPhNoTV = findViewById<View>(R.id.customer_phone_num) as TextView
        customerPhNoTV.text = driverTask.customerPhoneNumber

        if (driverTask.numberOfPackages != 0) {
            val numOfPkgTV = findViewById<View>(R.id.number_of_pkg) as TextView
            // Concatenating with "" makes a CharSequence, so the text overload is used; passing
            // the Int directly would select setText(resId) and treat the count, for example 3, as
            // a resource id.
            numOfPkgTV.text = "" + driverTask.numberOfPackages
        } else {
            val numOfPkgTV = findViewById<View>(R.id.number_of_pkg) as TextView
            numOfPkgTV.visibility = View.GONE
        }

        val pkgTypeTV = findViewById<View>(R.id.pkg_type) as TextView
        pkgTypeTV.text = driverTask.packageTypeCode
        // Only a non-empty code is looked up, so an empty code stays blank instead of querying the
        // DAO.
        if (driverTask.packageTypeCode != null && driverTask.packageTypeCode.length > 0) {
            val packageTypeDao = MdmPackageTypeDao(applicationContext)
            packageTypeDao.open()
            val packageType = packageTypeDao
                    .getPackageType(driverTask.packageTypeCode)

            if (packageType.desc1 != null && packageType.desc1.length > 0) {
                pkgTypeTV.text = packageType.desc1
            }
        }

        val serviceTypeTV = findViewById<View>(R.id.service_type) as TextView
        serviceTypeTV.text = driverTask.serviceTypeCode
        if (driverTask.serviceTypeCode != null && driverTask.serviceTypeCode.length > 0) {
            val serviceTypeDao = MdmServiceTypeDao(applicationContext)
            serviceTypeDao.open()
            val serviceType = serviceTypeDao
                    .getServiceType(driverTask.serviceTypeCode)

            if (serviceType.desc1 != null && serviceType.desc1.length > 0) {
                serviceTypeTV.text = serviceType.desc1
            }
        }

        // a task with status 50 cannot be completed again
        val completeButton = findViewById<View>(R.id.btn_complete) as AppCompatButton
        // Status 50 marks a completed task; any other status, for example 10, leaves the button
        // enabled.
        completeButton.isEnabled = driverTask.status != 50
    }

    /**
     * Joins the non-empty address parts. Example: address1 "12 Main", city "Springfield", state
     * "IL", zip "62701" gives "12 Main\nSpringfield, IL 62701". An unknown stop gives "".
     */
    private fun buildStopAddress(StopCode: String?): CharSequence {
        val sb = StringBuilder()
        val stopDao = MdmReferenceStopDao(applicationContext)
        stopDao.open()

        val stop = stopDao.getStopByStopCodeOnly(StopCode)
        if (stop != null) {
            stop.run {
                // Inside each inner run, this is the address string itself, not the stop.
                address1?.takeIf { it.isNotEmpty() }?.run {
                    sb.append(this).append("\n")
                }
                address2?.takeIf { it.isNotEmpty() }?.run {
                    sb.append(this).append("\n")
                }
                address3?.takeIf { it.isNotEmpty() }?.run {
                    sb.append(this).append("\n")
                }
                city?.takeIf { it.isNotEmpty() }?.run {
                    sb.append(this).append(", ")
                }
                stateProvinceCode?.takeIf { it.isNotEmpty() }?.run {
                    sb.append(this).append(" ")
                }
                zipPostalCode?.takeIf { it.isNotEmpty() }?.run {
                    sb.append(this)
                }
            }
        }

        return sb.toString()
    }

    /**
     * The DAO looks tasks up by a String id, so the Int extra is converted with toString.
     */
    private fun loadDriverTaskInfo(driverTaskId: Int): MdmDriverTaskVo {
        val driverTaskDao = MdmDriverTaskDao(applicationContext)
        driverTaskDao.open()
        return driverTaskDao.getDriverTask(driverTaskId.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.action

        // A cancelled or failed pick leaves both the task and the views unchanged.
        if (resultCode != Activity.RESULT_OK)
            return

        // If decoding returns null or the save returns "", the method returns before the task, the
        // image view or newPhotoTaken is touched.
        if (requestCode == PICK_FROM_FILE) {
            imageCaptureUri = data!!.data
            newBitmap = getBitmapFromImageUri() ?: return
            val savedPath = saveBitmapToFile(newBitmap)
            if (savedPath.isEmpty()) return
            saveImageOnDriverTask(savedPath)
        } else {
            // The image is read from newImagePath, scaled and EXIF-rotated, then re-saved as a
            // reduced copy so that the task stores the smaller file.
            val width = screenWidth
            newBitmap = ScalingUtilities.decodeFile(newImagePath, width, width, ScalingUtilities.ScalingLogic.FIT)
            newBitmap = ExifUtil.rotateBitmap(newImagePath, newBitmap)
            val savedPath = saveBitmapToFile(newBitmap)
            if (savedPath.isEmpty()) return
            saveImageOnDriverTask(savedPath)
        }
        // The view is updated only after the new path has been persisted.
        imageView?.setImageBitmap(newBitmap)
        imageView?.visibility = View.VISIBLE
        clearImageButton?.visibility = View.VISIBLE
        newPhotoTaken = true

    }

    /**
     * Updates the in-memory task and writes the whole task back through the DAO; both are needed
     * so that onDestroy sees the new path.
     */
    private fun saveImageOnDriverTask(newPath: String) {
        driverTask.imagePath = newPath
        val driverTaskDao = MdmDriverTaskDao(applicationContext)
        driverTaskDao.open()
        driverTaskDao.updateDriverTask(driverTask)
    }

    /**
     * Two streams are opened because the bounds-only decode consumes the first one. Example: a
     * 4000x3000 image on a 1080-pixel screen gives min(4000/1080, 3000/1080) = min(3, 2) = 2, so
     * it decodes at 2000x1500. Images smaller than the screen give 0, which BitmapFactory treats
     * as 1.
     */
    private fun getBitmapFromImageUri(): Bitmap? {
        try {
            // Read the dimensions of the image on disk
            val `is` = baseContext.contentResolver.openInputStream(imageCaptureUri!!)
            val `is2` = baseContext.contentResolver
                    .openInputStream(imageCaptureUri!!)
            val dbo = BitmapFactory.Options()
            dbo.inJustDecodeBounds = true
            `is2`.use { BitmapFactory.decodeStream(it, null, dbo) }

            // Set a sample size according to the image size to lower memory
            // usage.
            dbo.inJustDecodeBounds = false
            // Integer division rounds down, so the decoded image is never smaller than the screen
            // width in its shorter scaled dimension.
            dbo.inSampleSize = Math.min(dbo.outWidth / screenWidth,
                    dbo.outHeight / screenWidth)
            return `is`.use { BitmapFactory.decodeStream(it, null, dbo) }
        } catch (e: FileNotFoundException) {
            Log.e("PICK_FROM_FILE", e.message, e)
            return null
        }

    }

    /**
     * The name is "package-" plus the task type code plus the current millis, for example
     * "package-PU-123456.jpg". The version check picks JPEG at quality 50 or PNG, which ignores
     * quality. mkdir creates only the "reduced" level. Any exception returns "", which callers
     * treat as failure.
     */
    private fun saveBitmapToFile(bitmap: Bitmap?): String {
        val folder = File(cameraFolder + "/reduced")
        if (!folder.exists()) {
            folder.mkdir()
        }

        val file = File(folder.getAbsolutePath(), "package-" + driverTask.taskTypeCode + "-" + Calendar.getInstance().time.time + if (MdmVersionUtil.isGreaterThanOrEqualTo940()) ".jpg" else ".png")
        val path = file.absolutePath
        val os: FileOutputStream
        try {
            os = FileOutputStream(file)
            os.use {
                if (MdmVersionUtil.isGreaterThanOrEqualTo940()) {
                    // A null bitmap skips compression but still leaves an empty file whose path is
                    // returned.
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, os)
                } else {
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 50, os)
                }
                os.flush()
            }
        } catch (e: FileNotFoundException) {
            Log.e("PICK_FROM_FILE", e.message, e)
            e.printStackTrace()
            return ""
        } catch (e: Exception) {
            Log.e("PICK_FROM_FILE", e.message, e)
            e.printStackTrace()
            return ""
        }

        // Reached only after a successful write, so a failed save never marks the photo as
        // changed.
        newPhotoTaken = true
        return path
    }

    /**
     * If the image changed during this visit, one event is logged. A non-empty final path counts
     * as added, and an empty one as removed.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Remove added bitmap to avoid memory leak
        imageView?.setImageBitmap(null)
        // Add image event to package
        if (newPhotoTaken) {
            //inserting event to package event table
            val imagePath = driverTask.imagePath

            if (imagePath != null && imagePath.length > 0) {
                saveTaskDetailEvent("Driver Task image added.", imagePath)
            } else {
                saveTaskDetailEvent("Driver Task image removed.", imagePath)
            }
        }

        val drawable = imageView?.drawable as BitmapDrawable?
        drawable?.bitmap?.recycle()

        // The path is reset here so a later result cannot reuse this visit's temporary path.
        setImagePathOnTask("")
    }

    // Save the driver task detail events
    private fun saveTaskDetailEvent(eventMsg: String, imageData: String) {
        // Every task detail event uses type 54 and the task's originating stop. Both ids are
        // passed as strings.
        val driverTaskId = driverTask.id
        val visitId = visitId.toString()

        saveDriverTaskEvent(54, eventMsg, imageData, driverTask.originatingStopCode, visitId, driverTaskId.toString())
    }

    /**
     * Builds the event record and hands it to the base activity's savePackageEvent. A null
     * driverTaskId leaves the record's own default in place.
     */
    private fun saveDriverTaskEvent(eventType: Int, eventMsg: String?, imageData: String?, stop: String?, visitId: String?, driverTaskId: String?) {
        val eventVo = MdmEventLogVo()

        eventVo.eventType = eventType
        eventVo.eventStop = stop
        eventVo.visitId = visitId
        eventVo.eventMessage = eventMsg
        eventVo.imageData = imageData
        if (driverTaskId != null) {
            eventVo.driverTaskId = driverTaskId
        }
        super.savePackageEvent(eventVo)
    }

    // Event Handlers

    fun clearImage(view: View) {
        // show confirmation dialog box
        val yesNoDialog = YesNoDialogFragment.newInstance(getString(R.string.want_to_delete_photo), true)
        // Only a positive answer clears the image. The view is emptied and the stored path blanked
        // through clearImagePath; a negative answer changes nothing.
        yesNoDialog.setDialogResult(object : YesNoDialogFragment.DialogResult {
            override fun processResult(isPositiveButtonSelected: Boolean): Boolean {
                if (isPositiveButtonSelected) {
                    imageView!!.setImageBitmap(null)
                    imageView!!.visibility = View.GONE
                    clearImageButton!!.visibility = View.INVISIBLE
                    clearImagePath()
                }

                return false
            }
        })
        yesNoDialog.show(fragmentManager, "yesNoDialog")
    }

    /**
     * Stores an empty path so that onDestroy logs "removed". The reduced file on disk is left in
     * place.
     */
    fun clearImagePath() {
        driverTask.imagePath = ""
        val driverTaskDao = MdmDriverTaskDao(applicationContext)
        driverTaskDao.open()
        driverTaskDao.updateDriverTask(driverTask)
        newPhotoTaken = true
    }

    /**
     * Complete the driverTask based on its type
     */
    fun completeDriverTask(view: View) {
        // Nothing happens unless the task still exists in the database. The task type's completion
        // method decides how to finish: "0" finishes at once, "1" asks a yes/no question and
        // passes DriverTaskActionTaken as 1 or 0, and "2" prompts for a value and passes it as
        // DriverTaskQuantity. Any other method does nothing.
        try {
            val mdmDriverTaskDao = MdmDriverTaskDao(this)
            mdmDriverTaskDao.open()

            val isExisted = mdmDriverTaskDao.isTaskExist(driverTask.id.toString())
            if (isExisted) {
                val taskTypeDao = MdmDriverTaskTypeDao(this)
                taskTypeDao.open()

                val taskType = taskTypeDao.getDriverTaskType(driverTask.taskTypeCode)
                // if not defined, 0 method will be used
                val completeMethod = if (taskType == null) "0" else taskType.completionConfirmationMethod
                if (completeMethod != null)
                    when (completeMethod) {
                        "0" -> {
                            // complete the task
                            val resultIntent = Intent()
                            // The caller matches the result to its task by this id; every
                            // completion branch sets it.
                            resultIntent.putExtra("DriverTaskId", driverTask.id)
                            resultIntent.putExtra("DriverTaskCompletionMethod", "0")
                            this@DriverTaskDetails.setResult(Activity.RESULT_OK, resultIntent)
                            this@DriverTaskDetails.finish()
                        }
                        "1" -> {
                            // ask and complete the task
                            val valueDialog = YesNoDialogFragment.newInstance(getString(R.string.was_there_any_action_taken), false)
                            valueDialog.isCancelable = true
                            valueDialog.setDialogResult(object : YesNoDialogFragment.DialogResult {
                                override fun processResult(isPositiveButtonSelected: Boolean): Boolean {
                                    // complete the task
                                    val resultIntent = Intent()
                                    resultIntent.putExtra("DriverTaskId", driverTask.id)
                                    // Either answer completes the task; the answer only changes
                                    // this flag.
                                    resultIntent.putExtra("DriverTaskActionTaken", if (isPositiveButtonSelected) 1 else 0)
                                    resultIntent.putExtra("DriverTaskCompletionMethod", "1")
                                    this@DriverTaskDetails.setResult(Activity.RESULT_OK, resultIntent)
                                    this@DriverTaskDetails.finish()

                                    return isPositiveButtonSelected
                                }
                            })
                            valueDialog.show(fragmentManager, "yesNoDialog")
                        }
                        "2" -> {
                            // Prompt for value and complete the task
                            val valueDialog = ValuePromptDialogFragment.newInstance("Enter value.")!!
                            valueDialog.dialogResult = object : ValuePromptDialogFragment.DialogResult {
                                override fun processResult(result: String) {
                                    // complete the task
                                    val resultIntent = Intent()
                                    resultIntent.putExtra("DriverTaskId", driverTask.id)
                                    // The entered text is passed unparsed as a String.
                                    resultIntent.putExtra("DriverTaskQuantity", result)
                                    resultIntent.putExtra("DriverTaskCompletionMethod", "2")
                                    this@DriverTaskDetails.setResult(Activity.RESULT_OK, resultIntent)
                                    this@DriverTaskDetails.finish()
                                }
                            }
                            valueDialog.show(supportFragmentManager, "valuePromptDialog")
                        }
                    }
            }

        } catch (nfe: NumberFormatException) {
        }

    }
}
