/*
 * Guards MyProductFragment.fireDownload behind the WRITE_EXTERNAL_STORAGE permission on API 29 and
 * below, and calls it directly on newer releases. When permission is missing, the download
 * arguments are parked as a GrantableRequest in a static slot. The fragment must forward
 * permission results with request code 0 to onRequestPermissionsResult, which starts the parked
 * download or reports the denial, then clears the slot.
 */
package com.zensalio.kitchenapp.myproduct.activity;

import android.os.Build;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class MyProductFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_FIREDOWNLOAD = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * A single shared slot: a second request made before the result arrives replaces the first, and
   * the first download is then never started.
   */
  private static GrantableRequest PENDING_FIREDOWNLOAD;

  static void fireDownloadWithPermissionCheck(MyProductFragment target, String url,
      String filename, String title, int progressResource) {
    // Above Q means API 30 or later; for example a device on API 29 goes through the permission
    // check.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
      target.fireDownload(url, filename, title, progressResource);
    } else {
      if (PermissionUtils.hasSelfPermissions(target.requireActivity(), PERMISSION_FIREDOWNLOAD)) {
        target.fireDownload(url, filename, title, progressResource);
      } else {
        PENDING_FIREDOWNLOAD = new MyProductFragmentFireDownloadPermissionRequest(target, url,
            filename, title, progressResource);
        // The rationale is shown first when the system advises it; the fragment then calls proceed
        // or cancel on the pending request.
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_FIREDOWNLOAD)) {
          target.showRationaleForExternalStorage(PENDING_FIREDOWNLOAD);
        } else {
          target.requestPermissions(PERMISSION_FIREDOWNLOAD, 0);
        }
      }
    }
  }

  static void onRequestPermissionsResult(MyProductFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case 0:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_FIREDOWNLOAD != null) {
            PENDING_FIREDOWNLOAD.grant();
          }
        } else {
          // After a denial, if no rationale is advised, the user has chosen not to be asked again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_FIREDOWNLOAD)) {
            target.showNeverAskForExternalStorage();
          } else {
            target.showDeniedForExternalStorage();
          }
        }
        // Cleared on every result, granted or not, so a stale download cannot run later.
        PENDING_FIREDOWNLOAD = null;
        break;
      default:
        break;
    }
  }

  private static final class MyProductFragmentFireDownloadPermissionRequest implements GrantableRequest {
    private final String url;

    private final String filename;

    private final String title;

    /**
     * The id of the download's progress view, passed on to fireDownload.
     */
    private final int progressResource;

    /**
     * Held weakly so the pending request does not keep a destroyed fragment alive; each action
     * does nothing once the fragment is collected.
     */
    private final WeakReference<MyProductFragment> weakTarget;

    private MyProductFragmentFireDownloadPermissionRequest(MyProductFragment target,
        String url, String filename, String title, int progressResource) {
      this.weakTarget = new WeakReference<MyProductFragment>(target);
      this.url = url;
      this.filename = filename;
      this.title = title;
      this.progressResource = progressResource;
    }

    @Override
    public void proceed() {
      MyProductFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_FIREDOWNLOAD, 0);
    }

    @Override
    public void cancel() {
      MyProductFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForExternalStorage();
    }

    @Override
    public void grant() {
      MyProductFragment target = weakTarget.get();
      if (target == null) return;
      target.fireDownload(url, filename, title, progressResource);
    }
  }
}
