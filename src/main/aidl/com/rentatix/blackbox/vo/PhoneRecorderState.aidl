package com.rentatix.blackbox.vo;

parcelable PhoneRecorderState;
