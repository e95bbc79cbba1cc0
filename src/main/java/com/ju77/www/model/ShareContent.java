package com.ju77.www.model;

/**
 * 分享内容
 */
public class ShareContent {

    /**
     * 标题
     */
    public String title;

    /**
     * 文本
     */
    public String content;

    /**
     * 跳转链接
     */
    public String url;

    /**
     * 分享图片链接
     */
    public String imgURL;

    /**
     * 空的构造方法
     */
    public ShareContent() {
    }

    /**
     * 构造方法
     *
     * @param title        标题
     * @param content      文本
     * @param url          跳转链接
     * @param imgURL       图片链接
     */
    public ShareContent(String title, String content, String url, String imgURL) {
        // Values are stored unchanged, null included; the share popup copies them straight into
        // the platform share parameters.
        this.title = title;
        this.content = content;
        this.url = url;
        this.imgURL = imgURL;

    }

}
