/*
 * Wraps the XXPermissions library so an Activity can check and request runtime permissions and run
 * a callback once they are granted. Common permissions are requested together in one system
 * prompt. Special permissions go one at a time, each behind a confirm dialog. requestPermission is
 * the shared step that reports full grants, partial or plain denials, and settings-page results to
 * the callbacks. getPermissionHint turns permission strings into readable labels for logs and
 * dialogs.
 */
package com.zalnerex.cwpmaker.utils

import android.Manifest
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.util.Log
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import java.util.Collections

object PermissionReqManager {
    val TAG: String = PermissionReqManager::class.java.simpleName

    fun checkSpecialPermission(context: Activity, successObserver: () -> Unit) {

        // Only the entries XXPermissions reports as not yet granted are kept, so granted ones are
        // never asked for again.
        val deniedSpecialPermission: MutableList<String> = XXPermissions.getDenied(context, specialPermissions)
        if (!deniedSpecialPermission.isEmpty()) {
            Log.d(TAG, "checkAllPermission: 有特殊权限未被授予，去一个个申请。。。" + getList2String(deniedSpecialPermission))
            // This call is only reached with a non-empty list, which requestSpecialPermission
            // needs because it reads index 0.
            requestSpecialPermission(context, deniedSpecialPermission, successObserver);
        } else {
            successObserver()
        }
    }

    private val specialPermissions = mutableListOf<String>()


    fun checkCommonPermission(
        activity: Activity,
        successObserver: () -> Unit
    ) {

        // All five common permissions are checked; whichever are denied are requested together in
        // one call.
        var deniedCommonPermission: MutableList<String> = XXPermissions.getDenied(activity, commonPermissions)

        if (!deniedCommonPermission.isEmpty()) {
            Log.d(TAG, "checkCommonPermission: 有普通权限未被授予，一起申请。。。" + getList2String(deniedCommonPermission))
            requestCommonPermission(activity, deniedCommonPermission, successObserver)
        } else {
            successObserver()
        }
    }

    private val commonPermissions = arrayOf(
        READ_PHONE_STATE, CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
    )

    private fun requestCommonPermission(
        activity: Activity,
        deniedCommonPermission: MutableList<String>,
        successObserver: () -> Unit
    ) {
        // An empty list runs successObserver right away without a system prompt.
        if (deniedCommonPermission.size == 0) {
            successObserver()
        } else {
            // The failure callback is an empty lambda, so a denial here never calls
            // successObserver.
            requestPermission(
                activity, deniedCommonPermission,
                {
                    successObserver()
                }, { }
            )
        }
    }

    /**
     * 逐个申请特殊权限
     */

    private fun requestSpecialPermission(
        activity: Activity,
        deniedSpecialPermission: MutableList<String>,
        successObserver: () -> Unit
    ) {

        // The caller's list is consumed from the front, one permission per round.
        val permission = deniedSpecialPermission[0]

        // The system request starts only if the user confirms the dialog; cancelling ends the
        // chain without calling successObserver.
        showRequestPermissionDialog(getPermissionHint(Collections.singletonList(permission)), {
            requestPermission(
                activity, listOf(permission),
                {
                    // Removing the granted entry shrinks the shared list, so each recursive call
                    // moves to the next one. For example, [WRITE_SETTINGS, SYSTEM_ALERT_WINDOW]
                    // takes two dialog-and-request rounds before successObserver runs.
                    deniedSpecialPermission.remove(permission)
                    if (deniedSpecialPermission.size > 0) {
                        requestSpecialPermission(activity, deniedSpecialPermission, successObserver)
                    } else {
                        successObserver()
                    }

                }, { showRemindAndCloseActivityDialog(it) }
            )

        })
    }


    /**
     * 展示手动授权的Dialog
     */
    private fun showRequestPermissionDialog(msg: String, onConfirm: () -> Unit) {
        Log.d(TAG, "showRequestPermissionDialog: ${msg}未授予，即将进入系统页面进行授权。")
        // The dialog is shown with show(false), and its second button is the only path that calls
        // onConfirm.
        CommonDialogHelper.getInstance()
            .setMsgContent(msg + "未授予，即将进入系统页面进行授权。")
            .setFirstButtonText("取消")
            .setSecButtonText("确定")
            .setCallBackListener(object : CommonDialogHelper.IDialogButtonOnClickListener {
                override fun firstButtonClick() {

                }

                override fun secButtonClick() {
                    onConfirm()
                }

            })

            .show(false)
    }


    /**
     * Maps the library callbacks onto one success and one failure path, and passes the failure
     * path a readable hint for the affected permissions.
     */
    private fun requestPermission(
        activity: Activity,
        permissions: List<String>,
        successObserver: () -> Unit,
        failureObserver: (String) -> Unit
    ) {
        Log.d(TAG, "requestPermission: ${getList2String(permissions)}")
        XXPermissions.with(activity)
            .permission(permissions)
            .request(object : OnPermissionCallback {
                // This flag is per request. It lets a non-permanent denial that was already
                // reported stop onGranted from reporting the same failure again.
                var isPartDenied = false
                // all is false when only part of the list was granted. Then failure is reported
                // unless onDenied has already done so, and the flag is cleared afterwards.
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        successObserver()
                    } else {

                        if (!isPartDenied) {
                            failureObserver(getPermissionHint(permissions))
                        }
                        isPartDenied = false

                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {

                    // never marks a permanent denial. In that case the user is sent to the system
                    // permission page, and the result there picks between success and failure.
                    if (never) {
                        XXPermissions.startPermissionActivity(activity, permissions,
                            object : OnPermissionPageCallback {
                                override fun onGranted() {
                                    successObserver()
                                }

                                override fun onDenied() {
                                    failureObserver(getPermissionHint(permissions))
                                }
                            })
                    } else {
                        // Setting the flag before reporting failure keeps a later partial-grant
                        // onGranted from firing failureObserver a second time.
                        isPartDenied = true
                        failureObserver(getPermissionHint(permissions))
                    }
                }
            })
    }

    /**
     * 是否有权限被永久拒绝
     */
    public fun hasPermission(activity: Activity, vararg perms: String): Boolean {
        // Returns XXPermissions' permanent-denial check for the given permissions, not a plain
        // granted check.
        return XXPermissions.isPermanentDenied(activity, perms)
    }

    private fun getList2String(permissions: List<String>?): String {
        val result = StringBuilder()
        if (permissions != null) {
            for (i in permissions.indices) {
                // Each entry is written as its index followed by the permission and "--". For
                // example, [CAMERA] gives "0android.permission.CAMERA--"; a null list gives "".
                result.append(i.toString() + permissions[i]).append("--")
            }
        }
        return result.toString()
    }

    fun getPermissionHint(permissions: List<String>): String {

        val builder = StringBuilder()

        var permissionHintList: MutableList<String> = mutableListOf()

        permissions.forEach {

            // Permissions not listed here add no label, and both storage permissions share one
            // label, which addToList keeps once.
            when (it) {
                Manifest.permission.REQUEST_INSTALL_PACKAGES -> {
                    addToList(permissionHintList, "安装应用")
                }

                Manifest.permission.WRITE_SETTINGS -> {
                    addToList(permissionHintList, "系统设置")
                }
                Manifest.permission.SYSTEM_ALERT_WINDOW -> {
                    addToList(permissionHintList, "悬浮窗")
                }
                Manifest.permission.BODY_SENSORS -> {
                    addToList(permissionHintList, "身体传感器")
                }
                WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE -> {
                    addToList(permissionHintList, "存储")
                }
                READ_PHONE_STATE -> {
                    addToList(permissionHintList, "电话")
                }
                Manifest.permission.CAMERA -> {
                    addToList(permissionHintList, "相机")
                }
                Manifest.permission.RECORD_AUDIO -> {
                    addToList(permissionHintList, "麦克风")
                }
            }
        }
        val size = permissionHintList.size
        // index never equals size inside this loop, so every label after the first is preceded by
        // "、". For example, [CAMERA, RECORD_AUDIO] gives "相机、麦克风权限", and an empty list gives just
        // "权限".
        permissionHintList.forEachIndexed { index, s ->
            if (index != 0 && index != size) builder.append("、")
            builder.append(s)
        }
        builder.append("权限")

        return builder.toString()
    }

    /**
     * Keeps the first occurrence of each label and ignores duplicates, which preserves the order
     * of the input list.
     */
    private fun addToList(permissionHintList: MutableList<String>, Permisson: String) {
        if (!permissionHintList.contains(Permisson))
            permissionHintList.add(Permisson)

    }

    private fun showRemindAndCloseActivityDialog(msg: String) {
    }
}
