/*
 * Wraps a Feed for a list adapter and picks the row view type once, in the constructor.
 * resolveType maps the feed's type code to a view type, and for some codes also checks the feed's
 * page, signature file, flow reply or media; some rows are also marked as fallback. The pending
 * checks combine the server flag, the status and name of the attached resource, and that fallback
 * mark; isCompleted and isActionable are both the inverse of isPending. Equality and hash follow
 * the wrapped feed alone, so two wrappers of one feed match whatever their view type.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Thumbnail;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.base.EntityViewState;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.MimeTypeResolver;
import com.belrazo.sdk.R;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

public class DecoratedFeed {

	/**
	 * The row view type. It is -1 when the feed is null, or when its code reaches default and it
	 * is not a meet feed; it is public and ofType overwrites it.
	 */
	public int viewType;

	private int pendingType = -1;

	private Object extraData = null;

	private boolean expanded = false;

	private Feed feed;

	/**
	 * The preview that getPreview builds from the feed's comment; it is reused until the comment
	 * is found to have no media.
	 */
	private EntityViewState cachedPreview;
	/**
	 * when this flag is true, this feed is discardable if it's unread
	 */
	private boolean fallback = false;

	private VCard vCard;

	private boolean flagged = false;

	public DecoratedFeed(Feed feed) {
		// The feed must be set before resolveType runs, because resolveType reads it.
		this.feed = feed;
		resolveType();
	}

	public Feed getFeed() {
		return feed;
	}

	public int getType() {
		return this.viewType;
	}

	public boolean isLocked() {
		return feed != null && feed.isCurrentUserActor();
	}

	private void resolveType() {
		// -1 stays for a null feed and for unmatched codes, and getType then reports no known row.
		viewType = -1;
		if (feed == null) {
			return;
		}
		int feedType = feed.getType();
		switch (feedType) {
			// With the chat-beginning flag on, code 100 gets its own row (14); with the flag off,
			// the case falls through to the generic row 3 below.
			case 100:
				if (FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
					this.viewType = 14;
					break;
				}
				// fall through
			case 101:
			case 104:
			case 250:
			case 270:
			case 500:
			case 501:
			case 502:
			case 503:
			case 504:
			case 505:
			case 506:
			case 603:
			case 628:
			case 701:
			case 703:
			case 742:
			case 1201:
			case 1202:
			case 1221:
				this.viewType = 3;
				break;
			// A flow reply shows as 24. Otherwise media in the board comment picks 0 and plain
			// text picks 1, which is what isPlainFeed tests.
			case 102: {
				if (isAcknowledged()) {
					viewType = 24;
				} else {
					if (hasFileContent()) {
						viewType = 0;
					} else {
						viewType = 1;
					}
				}
			}
			break;
			case 200:
			case 201: {
				int status = FeedMessageUtils.getEntityState(feed);
				// A file feed whose entity state is 6 drops to the generic row 3.
				if ((200 == feedType || 201 == feedType) && status == 6) {
					this.viewType = 3;
				} else {
					BinderPage page = feed.getFirstPage();
					// An annotatable first page wins over the read-only check. Both of these rows
					// set fallback, so isDiscardable can drop them while they are not server
					// feeds.
					if (page != null && page.isAnnotatable()) {
						this.viewType = 5;
						fallback = true;
					} else if (FeedMessageUtils.isFileReadOnly(feed)) {
						this.viewType = 28;
						fallback = true;
					} else {
						// Page type 60 gives 7, page type 20 gives 12, and anything else gives 8
						// with fallback. getSubtype reads the page type only for code 200, so a
						// 201 feed whose page is neither annotatable nor read-only gets subtype 1
						// and ends at viewType 8 with fallback true.
						if (isSubtypeSixty(feed)) {
							this.viewType = 7;
						} else if (isSubtypeTwenty(feed)) {
							this.viewType = 12;
						} else {
							this.viewType = 8;
							fallback = true;
						}
					}
				}
				break;
			}
			case 230:
				viewType = 6;
				break;
			case 240:
				viewType = 26;
				break;
			case 260: {
				// Position comments get 15, replies to them get 24 (the same row as flow replies),
				// and other comments get 2.
				if (feed.isPositionComment()) {
					this.viewType = 15;
				} else if (feed.isPositionCommentReply()) {
					this.viewType = 24;
				} else {
					this.viewType = 2;
				}
			}
			break;
			case 271:
			case 272:
			case 610:
			case 623:
			case 700:
			case 702:
				this.viewType = 18;
				break;
			case 300:
				this.viewType = 10;
				break;
			case 600:
			case 601:
			case 602:
			case 604:
			case 608:
			case 609:
				this.viewType = 11;
				break;
			case 605:
				this.viewType = 25;
				break;
			case 606:
				if (feed.isTodoAttachmentDeleted()) {
					this.viewType = 3;
				} else {
					this.viewType = 25;
				}
				break;
			case 624:
			case 625:
			case 626:
			case 627:
			case 650:
			case 651:
			case 652:
			case 656:
			case 657:
			case 740:
			case 780:
			case 781:
				this.viewType = 27;
				break;
			case 630:
			case 632:
			case 635:
			case 636:
			case 637:
			case 640:
			case 641:
			case 642:
			case 645:
			case 646:
			case 647:
			case 720:
			case 721:
			case 722:
			case 724:
			case 726:
				this.viewType = 24;
				break;
			case 805:
				this.viewType = 3;
				break;
			case 900:
				this.viewType = 17;
				break;
			case 1000:
			case 1010:
				this.viewType = 19;
				break;
			case 1100:
				this.viewType = 20;
				break;
			case 1110:
				this.viewType = 21;
				break;
			case 1200:
				SignatureFile file = feed.getSignatureFile();
				// A signature file at status 30 shows row 3 unless the feed is a self-sign; a
				// self-sign, any other status or no file at all shows 22.
				if (file != null && file.getStatus() == 30) {
					if (!feed.isFeedSelfSign()) {
						viewType = 3;
					} else {
						viewType = 22;
					}
				} else {
					viewType = 22;
				}
				break;
			case 1210:
			case 1211:
				this.viewType = 23;
				break;
			case 1220:
				this.viewType = 29;
				break;
			case 1222:
			case 1225:
			case 1227:
				this.viewType = 31;
				break;
			default:
				// An unlisted code gets a row only for a meet feed: 30 when isSigningPending finds
				// the user still has to sign, else 9.
				if (feed.isMeetFeed()) {
					this.viewType = isSigningPending(feed) ? 30 : 9;
				}
				break;
		}
	}

	private boolean isSubtypeSixty(Feed feed) {
		return getSubtype(feed) == 60;
	}

	private boolean isSubtypeTwenty(Feed feed) {
		return getSubtype(feed) == 20;
	}

	/**
	 * Returns 1, which matches neither 60 nor 20, for a null feed, a type other than 200 or 240,
	 * or a feed with no first page.
	 */
	private int getSubtype(Feed feed) {
		if (feed == null) {
			return 1;
		}
		if (200 == feed.getType() || 240 == feed.getType()) {
			BinderPage page = feed.getFirstPage();
			if (page != null) {
				return page.getPageType();
			}
		}
		return 1;
	}

	public Object getExtra() {
		return extraData;
	}

	public void setExpanded(boolean expanded) {
		// Only a row of view type 10 can expand; for any other type the flag is forced to false.
		if (this.viewType == 10) {
			this.expanded = expanded;
		} else {
			this.expanded = false;
		}
	}

	/**
	 * A resource with an empty name has no extension and counts as unsupported. A feed with no
	 * resource at all returns false.
	 */
	public boolean hasUnsupportedFile() {
		Attachment file = feed.getResource();
		if (file != null) {
			String name = file.getResourceName();
			String ext = null;
			if (!TextUtils.isEmpty(name)) {
				ext = MimeTypeResolver.getExtension(name).toLowerCase();
			}
			return ext == null || !MimeTypeResolver.isSupported(ext);
		}
		return false;
	}

	private boolean hasFileContent() {
		// for message with file content
		if (feed == null) {
			return false;
		}
		FeedItem feeditem = feed.getBoardComment();
		return (feeditem != null && feeditem.hasMedia());
	}

	public boolean isAcknowledged() {
		return feed != null && feed.isFlowReply();
	}

	public boolean isPlainFeed() {
		return viewType == 1;
	}

	private boolean isUnread() {
		return feed != null && !feed.isServerFeed();
	}

	public int getFeedType() {
		if (feed == null) {
			return 0;
		}
		return feed.getType();
	}

	/**
	 * True for codes 603, 742 and 628, and also when there is no feed.
	 */
	public boolean isSpecialType() {
		return feed != null ? (feed.getType() == 603
				|| feed.getType() == 742
				|| feed.getType() == 628) : true;
	}

	public static DecoratedFeed of(Feed feed) {
		return new DecoratedFeed(feed);
	}

	/**
	 * The constructor resolves the type first, so fallback keeps the value from the resolved type
	 * even after viewType is replaced.
	 */
	public static DecoratedFeed ofType(Feed feed, int type) {
		DecoratedFeed item = new DecoratedFeed(feed);
		item.viewType = type;
		return item;
	}

	/**
	 * A null list yields an empty list, never null.
	 */
	public static List<DecoratedFeed> wrapAll(List<Feed> feeds) {
		List<DecoratedFeed> items = new ArrayList<DecoratedFeed>();
		if (feeds != null) {
			for (Feed feed : feeds) {
				items.add(DecoratedFeed.of(feed));
			}
		}
		return items;
	}

	/**
	 * Check the feed has file or not
	 * @return true for having file, otherwise false
	 */
	public boolean hasFile() {
		// True only when the feed has a resource whose id is non-empty; getFeed must not return
		// null here.
		Attachment file = getFeed().getResource();
		return file != null && (file == null || !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) file.getId()));
	}

	/**
	 * isPending reaches this only once hasFile holds. A resource status of 40, 30 or 50, or a
	 * resource name containing ".zip" in any case, counts as pending.
	 */
	private boolean isArchiveLike() {
		return isTypeForty() || isTypeThirty() || isZipFile();
	}

	private boolean isTypeForty() {
		if (!hasFile()) {
			return false;
		} else {
			int status = getFeed().getResource().getStatus();
			return status == 40;
		}
	}

	private boolean isTypeThirty() {
		if (!hasFile()) {
			return true;
		} else {
			int status = getFeed().getResource().getStatus();
			return status == 30;
		}
	}

	private boolean isZipFile() {
		if (!hasFile()) {
			return true;
		} else {
			String name = getFeed().getResource().getResourceName();
			if (name != null && name.toLowerCase().indexOf(".zip") != -1) {
				return true;
			} else {
				int status = getFeed().getResource().getStatus();
				return status == 50;
			}
		}
	}

	/**
	 * A server feed is always pending. Otherwise a feed with a file is pending by isArchiveLike,
	 * and one without a file by isUnknownType. Example: a non-server feed with no file and
	 * fallback false has isDiscardable false, so isUnknownType returns true and the feed is
	 * pending; with fallback true it is not pending.
	 */
	public boolean isPending() {
		if (getFeed().isServerFeed()) {
			return true;
		}
		if (hasFile()) {
			return isArchiveLike();
		} else {
			return isUnknownType();
		}
	}

	/**
	 * With a file, status 10, 20, 30 or 40 counts; with no file the answer is the opposite of
	 * isDiscardable.
	 */
	private boolean isUnknownType() {
		if (!hasFile()) {
			return !isDiscardable();
		}
		int status = getFeed().getResource().getStatus();
		return status == 10 || status == 20
				|| status == 30 || status == 40;
	}

	/**
	 * True only for fallback rows, and only while the feed is not a server feed.
	 */
	public boolean isDiscardable() {
		return fallback && isUnread();
	}

	public EntityViewState getPreview() {
		FeedItem entity = FeedMessageUtils.commentOf(getFeed());
		// When the comment has no media the cache is cleared, so a later call rebuilds it. Once
		// built, the preview is reused without checking whether the comment has changed.
		if (entity == null || !entity.hasMedia()) {
			cachedPreview = null;
			return cachedPreview;
		}

		if (cachedPreview == null) {
			cachedPreview = EntityViewState.create(entity);
		}
		return cachedPreview;
	}

	public boolean isLinkable() {
		Attachment file = getFeed().getResource();
		if (file == null) {
			return false;
		}
		// Statuses 10 and 20 make the file linkable; with no resource the method returns false.
		int status = getFeed().getResource().getStatus();
		return status == 20 || status == 10;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DecoratedFeed that = (DecoratedFeed) o;

		// Only the feed counts here: viewType, flags and card are ignored, which matches hashCode.
		return feed != null ? feed.equals(that.feed) : that.feed == null;

	}

	@Override
	public int hashCode() {
		return feed != null ? feed.hashCode() : 0;
	}

	@Override
	public String toString() {
		return new StringBuffer("DecoratedFeed{")
				.append("mFeed=").append(feed)
				.append(", mType=").append(viewType)
				.append('}')
				.toString();
	}

	public VCard getCard() {
		return vCard;
	}

	public void setCard(VCard card) {
		vCard = card;
	}

	public static boolean isSigningPending(Feed feed) {
		// Applies only to code 803 meet feeds not posted by the current user. It returns true when
		// the inner board lists the current user as a member with status 10 and without limited
		// access; a null anywhere along the way gives false.
		if (feed.isMeetFeed() && !feed.isCurrentUserActor() && feed.getType() == 803) {
			UserBoard meet = feed.getMeet();
			if (meet != null) {
				Thumbnail thumb = meet.getInnerBoard();
				if (thumb != null) {
					List<BoardMember> members = thumb.getMembers();
					if (members != null) {
						for (BoardMember member : members) {
							if (member.isMyself() && !member.isLimitedAccess() &&
									member.getStatus() == 10) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/** Whether the feed has arrived whole, so its row shows it done. */
	public boolean isCompleted() {
		return !isPending();
	}

	/** Whether a tap on the feed may open it: not while it is still on its way. */
	public boolean isActionable() {
		return !isPending();
	}

	/** Whether the signed-in user posted the feed. */
	public boolean isMine() {
		return feed != null && feed.isCurrentUserActor();
	}

	/** Whether the row already has the view type of a file shown as text (28). */
	public boolean isViewTypeFixed() {
		return viewType == 28;
	}
}
