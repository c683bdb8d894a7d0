package com.ixrolio.dungeonconfig.compat.nightconfig;

import java.util.List;

/**
 * An (optionally) commented Night Config.
 */
public interface CommentedConfig extends Config {

    /**
     * Get the comment on the specified config path
     * @param path the config path
     * @return The comment string or null if none is present.
     */
    String getComment(String path);

    /**
     * Set a comment on the provided config path.
     * @param path the config path
     * @param comment A comment, without the leading '#'.
     * @return the previous comment, or null if there was none.
     */
    String setComment(String path, String comment);

    /**
     * Set a comment on the provided config path.
     * @param path the config path
     * @param comment A comment, without the leading '#'.
     * @return the previous comment, or null if there was none.
     */
    default String setComment(List<String> path, String comment) {
        return setComment(String.join(".", path), comment);
    }

    /**
     * Returns whether this config entry has a comment and that comment's value is
     * not empty.   Meaning if it has a comment and it is empty, this method will return
     * false.
     * @param path the config path
     * @return whether or not this entry has a real comment.
     */
    default boolean containsComment(String path) {
        String comment = getComment(path);
        return comment != null && !comment.isEmpty();
    }

    /**
     * Removes the comment from inside this config for the specified path.
     * @param path the config path
     * @return the comment that was removed
     */
    default String removeComment(String path) {
        return setComment(path, "");
    }
}
