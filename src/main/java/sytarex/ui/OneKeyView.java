package sytarex.ui;

import login.callback.ResultCallback;

/**
 * 一键登录页面接口，通过 setPresenter 接收 presenter
 */
public interface OneKeyView extends ResultCallback<OneKeyPresenter> {

}
