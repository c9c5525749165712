/*
 * Storage contract for drafts: each draft holds fid, title, html and text, is addressed by an int
 * id or by fid, and all drafts can be listed.
 */
package com.braleno.garvovia.listener;

import com.braleno.garvovia.entity.DraftInfo;

import java.util.List;

public interface DraftDao {
    boolean insertDraft(String fid, String title, String html, String text);

    boolean deleteDraft(int id);

    boolean deleteDraftByPath(String fid);

    List<DraftInfo> getAllDrafts();

    boolean updateDraft(int id, String fid, String title, String html, String text);
}
