package app.base;

import app.login.AuthEnvironment;

/**
 * 和api请求相关的业务回调
 */
public interface ApiCallback extends AuthEnvironment {

}
