package com.hdgq.locationlib.entity;

import java.util.List;

/**
 * Stand-in for the freight platform's location SDK (not served by any registry): where to send
 * reports, and how often (milliseconds).
 */
public class SendLocationInfo {
    private long time;
    private List<UrlInfoBean> urlInfoList;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<UrlInfoBean> getUrlInfoList() {
        return urlInfoList;
    }

    public void setUrlInfoList(List<UrlInfoBean> urlInfoList) {
        this.urlInfoList = urlInfoList;
    }

    /** One send address with its SM2 public key (hex); weight 1 marks the main ones. */
    public static class UrlInfoBean {
        private String url;
        private String publicKey;
        private int weight;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }
}
