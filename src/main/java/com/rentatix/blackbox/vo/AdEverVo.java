package com.rentatix.blackbox.vo;

/**
 * 광고 목록 항목 (GlobalApplication.adList)
 */
public class AdEverVo {
}
