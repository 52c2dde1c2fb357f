/*
 * Builds AlertDialogs with one or two buttons through one private show method; the public entry
 * points differ only in how they pick button labels. Each button reports to the ResultCallback: 0
 * for the positive button, 1 for the negative one.
 */
package app.common;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class AlertDialogHelper {

    public interface ResultCallback {
        void onResult(int result); // 0: 첫 번째 버튼, 1: 두 번째 버튼
    }

    // 버튼 두 개
    public static void showDialog(Context context, String title, String message, String positive, String negative, ResultCallback callback) {
        show(context, title, message, positive, negative, callback);
    }

    // type: 버튼 개수 (1 또는 2)
    public static void showDialogWithType(Context context, int type, String title, String message, String first, String second, ResultCallback callback) {
        // Any type other than 2 passes null, which gives a single button and ignores second.
        show(context, title, message, first, type == 2 ? second : null, callback);
    }

    // mode 0: 확인 버튼 하나(알림), 그 외: 예/아니오 (예: 22 피부 부위 전체 선택)
    public static void showModeDialog(Context context, String title, String message, int mode, ResultCallback callback) {
        // Labels come from the platform's android.R strings, so they follow the device language.
        if (mode == 0) show(context, title, message, context.getString(android.R.string.ok), null, callback);
        else show(context, title, message, context.getString(android.R.string.yes), context.getString(android.R.string.no), callback);
    }

    private static void show(Context context, String title, String message, String first, String second, ResultCallback callback) {
        // Not cancelable: back and outside taps do not dismiss it, so it closes through a button
        // that reports a result.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(first, (dialog, which) -> callback.onResult(0));
        // A null second label means no negative button; callback is invoked without a null check,
        // so it must be non-null.
        if (second != null) builder.setNegativeButton(second, (dialog, which) -> callback.onResult(1));
        builder.show();
    }
}
