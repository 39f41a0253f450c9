package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.ResponseContent;

public class ReferenceMaintainResponse extends ResponseContent {
}
