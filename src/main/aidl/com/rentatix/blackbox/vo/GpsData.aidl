package com.rentatix.blackbox.vo;

parcelable GpsData;
