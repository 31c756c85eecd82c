package com.torlavik.socialapp;

import static com.torlavik.socialapp.WallTest.row;
import static com.torlavik.socialapp.WallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.torlavik.socialapp.utillity.GlobalVar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedDetailTest extends AppTestBase {

	/** Signs in as anna and opens, from the wall row's comment button, bjorn's post that carl commented. */
	FeedDetailActivity openDetail() throws Exception {
		signIn("anna", "anna123");
		call("action", "feedadd", "trainline", LINE, "userid", idOf("bjorn", "bjorn123"), "comment", "Which car is quiet?");
		call("action", "commentadd", "userid", idOf("carl", "carl123"), "postid", "4", "comment", "Car 2");
		MainWallActivity wall = Robolectric.buildActivity(MainWallActivity.class).setup().get();
		row(wall.listFeeds, 0).findViewById(R.id.btnComment).performClick();
		FeedDetailActivity detail = openStarted(wall, FeedDetailActivity.class);
		waitFor(() -> detail.arrayComment.size() == 1);
		return detail;
	}

	@Test
	public void commentButtonOpensThePostWithItsComments() throws Exception {
		FeedDetailActivity detail = openDetail();
		View header = row(detail.getListComments(), 0);
		assertEquals(View.VISIBLE, header.findViewById(R.id.headerItem).getVisibility());
		assertEquals("bjorn", text(header, R.id.txtUserName));
		assertEquals("Which car is quiet?", text(header, R.id.txtDescription));
		assertEquals("1", text(header, R.id.txt_feeddetail_comments));
		assertEquals("0", text(header, R.id.txt_feeddetail_likes));
		assertEquals(View.GONE, header.findViewById(R.id.imgFeed).getVisibility());

		View comment = row(detail.getListComments(), 1);
		assertEquals(View.GONE, comment.findViewById(R.id.headerItem).getVisibility());
		assertEquals("carl", text(comment, R.id.txtChatDescription));
		assertEquals("Car 2", text(comment, R.id.txtComment));
		assertTrue(text(comment, R.id.txtCommentTime).matches("\\d+s"));
	}

	@Test
	public void postingAComment() throws Exception {
		FeedDetailActivity detail = openDetail();
		EditText input = (EditText) detail.findViewById(R.id.txtInputComment);
		detail.findViewById(R.id.btn_post).performClick();
		assertEquals(1, call("action", "comments", "userid", "1", "postid", "4").getJSONArray("comments").length());

		shadowOf(detail).setCurrentFocus(input);
		input.setText("Car 5 is quieter");
		detail.findViewById(R.id.btn_post).performClick();
		waitFor(() -> detail.arrayComment.size() == 2);
		assertEquals("Car 5 is quieter", text(row(detail.getListComments(), 2), R.id.txtComment));
		waitFor(() -> text(row(detail.getListComments(), 0), R.id.txt_feeddetail_comments).equals("2"));
	}

	@Test
	public void likeUnlikeAndRepostFromTheHeader() throws Exception {
		FeedDetailActivity detail = openDetail();
		row(detail.getListComments(), 0).findViewById(R.id.btn_feeddetail_like).performClick();
		waitFor(() -> text(row(detail.getListComments(), 0), R.id.txt_feeddetail_likes).equals("1"));
		assertTrue(GlobalVar.selectedFeed.liked);

		row(detail.getListComments(), 0).findViewById(R.id.btn_feeddetail_like).performClick();
		waitFor(() -> text(row(detail.getListComments(), 0), R.id.txt_feeddetail_likes).equals("0"));

		row(detail.getListComments(), 0).findViewById(R.id.btn_feeddetail_share).performClick();
		waitFor(() -> text(row(detail.getListComments(), 0), R.id.txt_feeddetail_shares).equals("1"));
		assertEquals(1, call("action", "comments", "userid", "1", "postid", "4").getJSONObject("feed").getInt("post_shares"));
	}
}
