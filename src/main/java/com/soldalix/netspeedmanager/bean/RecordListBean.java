/*
 * Holds the parsed reply of the record list request. The shared reply fields come from
 * BaseCallbackData, and data wraps list, where each item carries one saved speed test as strings.
 * The class has only getters, so its fields are filled by reflection-based JSON parsing such as
 * the Gson converter.
 */
package com.soldalix.netspeedmanager.bean;

import java.util.List;

/**
 * 测速记录列表返回
 */
public class RecordListBean extends BaseCallbackData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String name;
            private String download;
            private String upload;
            private String delayed;
            private String created_at;

            public String getName() {
                return name;
            }

            public String getDownload() {
                return download;
            }

            public String getUpload() {
                return upload;
            }

            public String getDelayed() {
                return delayed;
            }

            public String getCreated_at() {
                return created_at;
            }
        }
    }
}
