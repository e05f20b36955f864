package com.rentatix.blackbox.vo;

parcelable RecorderStatus;
