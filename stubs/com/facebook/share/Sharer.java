// Stand-in for the Facebook share SDK (com.facebook.share), not served by the registry: the result
// of a share.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
