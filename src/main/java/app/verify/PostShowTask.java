/*
 * On the UI thread, closes any verify dialog still showing, then opens a new one with the fetched
 * url and the new request's listener.
 */
package app.verify;

/**
 * 显示验证ui，接口回调需要放在主线程
 */
class PostShowTask implements Runnable {
    final ShowDialogTask task;
    final String result;

    PostShowTask(ShowDialogTask task, String result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        //新请求来了之后要先关闭旧的
        if (task.turing.dialog != null && task.turing.dialog.isShowing()) {
            // Only a request that still has a listener is cancelled: that listener gets error 998
            // and is then cleared, so it hears nothing more.
            if(task.turing.listener != null) {
                task.turing.dialog.cancelVerify();
                task.turing.listener.onError(998);
                VerifyStats.reportVerifyCanceled(task.type);
                task.turing.listener = null;
            }
            task.turing.dialog.close();
        }
        task.turing.showDialog(task.activity, task.type, task.listener, result);
    }
}
