/*
 * Small working replacement of the maker's framework fw2 (com.renrelix.android.fw2), written from the
 * app's calls; not the original library. This file: the immutable request description and its Builder.
 */
package com.renrelix.android.fw2.helper;

import java.util.Map;

/** 网络请求实体（不可变），通过 {@link Builder} 构建 */
public class RequestEntity {

	private final int mGact;
	private final String mUrl;
	private final String mRequestHeader;
	private final String mRequestParams;
	private final Map<String, String> mRequestParamsMap;

	private RequestEntity(Builder builder) {
		mGact = builder.mGact;
		mUrl = builder.mUrl;
		mRequestHeader = builder.mRequestHeader;
		mRequestParams = builder.mRequestParams;
		mRequestParamsMap = builder.mRequestParamsMap;
	}

	int getGact() {
		return mGact;
	}

	String getUrl() {
		return mUrl;
	}

	/** 请求头 User-Agent1 的值 */
	String getRequestHeader() {
		return mRequestHeader;
	}

	/** JSON 字符串参数 */
	String getRequestParams() {
		return mRequestParams;
	}

	/** 表单参数 */
	Map<String, String> getRequestParamsMap() {
		return mRequestParamsMap;
	}

	/** 请求实体构建器 */
	public static class Builder {

		private int mGact;
		private String mUrl;
		private String mRequestHeader;
		private String mRequestParams;
		private Map<String, String> mRequestParamsMap;

		/** 设置请求编号 gact，回调时原样返回 */
		public Builder setGact(int gact) {
			mGact = gact;
			return this;
		}

		/** 设置请求地址 */
		public Builder setUrl(String url) {
			mUrl = url;
			return this;
		}

		/** 设置请求头 User-Agent1 的值 */
		public Builder setRequestHeader(String userAgent1) {
			mRequestHeader = userAgent1;
			return this;
		}

		/** 设置 JSON 字符串参数 */
		public Builder setRequestParams(String requestParams) {
			mRequestParams = requestParams;
			return this;
		}

		/** 设置表单参数 */
		public Builder setRequestParamsMap(Map<String, String> requestParamsMap) {
			mRequestParamsMap = requestParamsMap;
			return this;
		}

		/** 生成请求实体 */
		public RequestEntity getRequestEntity() {
			return new RequestEntity(this);
		}
	}
}
