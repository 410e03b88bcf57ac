/*
 * Holds a registration reply: a status string and a nested Result with a user id and an activation
 * link. The no-argument constructor leaves both null until a setter or reflection fills them.
 */
package com.galratra.android.http.bean;

public class UserRegisterRsp {
    public UserRegisterRsp() {

    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    private Result result;

    public UserRegisterRsp(String status, String message, long user_id, String activation_link) {
        this.status = status;
        this.result = new Result(user_id, activation_link);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    private String status;

    /**
     * Result is an inner, non-static class, so creating one needs an enclosing UserRegisterRsp
     * instance, which the four-argument constructor supplies.
     */
    public class Result {

        private long user_id;
        private String activation_link;

        public Result(long user_id, String activation_link) {
            this.user_id = user_id;
            this.activation_link = activation_link;
        }

        public long getUser_id() {
            return user_id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public String getActivation_link() {
            return activation_link;
        }

        public void setActivation_link(String activation_link) {
            this.activation_link = activation_link;
        }
    }
}
