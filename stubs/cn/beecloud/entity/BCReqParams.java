// Stand-in for the BeeCloud payment SDK's cn.beecloud.entity.BCReqParams (not served by any registry).
package cn.beecloud.entity;

/**
 * 请求参数
 */
public class BCReqParams {

    /** 支付渠道 */
    public enum BCChannelTypes {
        BC_APP
    }
}
