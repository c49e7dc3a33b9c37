/*
 * Stand-in for the Efun SDK (com.efun.*, on no registry): the push registration of a signed-in user.
 */
package com.efun.sdk.entrance.entity;

public class EfunPushEntity {
    public final String store;
    public final String userId;

    private EfunPushEntity(BuildLogin builder) {
        this.store = builder.store;
        this.userId = builder.userId;
    }

    public static class BuildLogin {
        private String store;
        private String userId;

        public BuildLogin setStore(String store) {
            this.store = store;
            return this;
        }

        public BuildLogin setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public EfunPushEntity build() {
            return new EfunPushEntity(this);
        }
    }
}
