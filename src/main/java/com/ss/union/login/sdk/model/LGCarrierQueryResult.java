/*
 * Holds the carrier key and phone number from a one-key login lookup, and maps the key to the
 * title, terms name and terms link shown for it. Each getter checks "unicom", then "telecom", and
 * treats any other key, including null or "mobile", as the third carrier.
 */
package com.ss.union.login.sdk.model;

/**
 * The phone number a carrier's one-key login found, with that carrier's name and service terms.
 */
public class LGCarrierQueryResult {
    private final String carrier;
    private final String phone;

    private LGCarrierQueryResult(String carrier, String phone) {
        this.carrier = carrier;
        this.phone = phone;
    }

    /**
     * @param netType "mobile", "unicom" or "telecom"
     */
    public static LGCarrierQueryResult parse(String phone, String netType) {
        // The arguments are passed in constructor order, carrier first, and are not checked, so an
        // unknown netType falls to the default texts.
        return new LGCarrierQueryResult(netType, phone);
    }

    public String getCarrier() {
        return carrier;
    }

    public String getPhone() {
        return phone;
    }

    public String getCarrierTitle() {
        if ("unicom".equals(carrier)) {
            return "中国联通提供认证服务";
        } else if ("telecom".equals(carrier)) {
            return "中国电信提供认证服务";
        }
        return "中国移动提供认证服务";
    }

    public String getCarrierProtocol() {
        if ("unicom".equals(carrier)) {
            return "《联通统一认证服务条款》";
        } else if ("telecom".equals(carrier)) {
            return "《天翼账号服务与隐私协议》";
        }
        return "《中国移动认证服务条款》";
    }

    public String getCarrierProtocolUrl() {
        if ("unicom".equals(carrier)) {
            return "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        } else if ("telecom".equals(carrier)) {
            return "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
        }
        return "https://wap.cmpassport.com/resources/html/contract.html";
    }
}
