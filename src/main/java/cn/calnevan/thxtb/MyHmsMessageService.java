package cn.calnevan.thxtb;

import com.huawei.hms.push.HmsMessageService;

/*
* 华为推送
* */
public class MyHmsMessageService extends HmsMessageService {
}
