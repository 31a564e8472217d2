/*
 * A name and a value, read through two getters.
 */
package applog.net;

/**
 * 名称/值对
 */
public interface NameValuePair {
    String getName();

    String getValue();
}
