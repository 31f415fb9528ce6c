/*
 * Keeps the signed-in account's family members in one process-wide list, backed by an encrypted
 * file and a remote service. loadMembers serves the list from memory, then disk, then network.
 * Fetch, add, modify and delete each send a JSON body through the data repository with a
 * subscriber. On a good reply that subscriber edits the shared list under mLock, saves it and
 * notifies listeners. A failed write marks the cache invalid, so later loads skip memory and disk.
 * The current member id is kept encrypted in user info and defaults to the member marked as
 * myself.
 */
package com.quarinor.phicare.constants;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.account.AccountManager;
import com.quarinor.crypto.PasswordCipher;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.data.remote.http.entry.AddMemberRequest;
import com.quarinor.phicare.data.remote.http.entry.BaseDataListResponse;
import com.quarinor.phicare.data.remote.http.entry.BaseDataResponse;
import com.quarinor.phicare.data.remote.http.entry.MemberInfoResponse;
import com.quarinor.phicare.data.remote.http.entry.ModifyMemberRequest;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.Preferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class MemberManager {
	public static final String TAG = "MemberManager";
	private static final String KEY_USER_ID = "userId";
	private static final String MEMBER_ID_KEY = "memberId";
	private static MemberManager sInstance;
	private Context mContext;
	private DataRepository mDataManager;
	private List<MemberChangeListener> mListeners;
	/**
	 * Held by the subscribers while they replace or edit mMemberList and while they set
	 * mCacheInvalid.
	 */
	final Object mLock = new Object();
	// Set after a failed write request so that the next load goes to the network.
	boolean mCacheInvalid;

	/**
	 * Listeners and success callbacks receive this same list reference, not a copy.
	 */
	List<MemberInfo> mMemberList;

	private MemberManager(Context context) {
		// Only the application context is kept, so the singleton does not hold on to an activity.
		mContext = context.getApplicationContext();
		mDataManager = DataRepository.getInstance(mContext);
		mListeners = new ArrayList<>();
		mCacheInvalid = false;
	}

	/**
	 * Built once; later calls ignore their context argument.
	 */
	public static synchronized MemberManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MemberManager(context);
		}
		return sInstance;
	}

	public void addListener(MemberChangeListener l) {
		if (l != null) {
			mListeners.add(l);
		}
	}

	public void removeListener(MemberChangeListener l) {
		mListeners.remove(l);
	}

	final void notifyDataChanged() {
		for (MemberChangeListener listener : mListeners) {
			listener.onMembersChanged(mMemberList);
		}
	}

	public void loadMembers(DataCallback<List<MemberInfo>> callback) {
		// Memory is used only when it holds at least one member and the cache is valid. In the
		// next branch restoreFromDisk runs even when the cache is invalid, replacing the memory
		// list before the network branch is taken.
		if (mMemberList != null && mMemberList.size() > 0 && !mCacheInvalid) {
			Logger.d(TAG, "data from memory");
			if (callback != null) {
				callback.onSuccess(mMemberList);
			}
		} else if (restoreFromDisk() && !mCacheInvalid) {
			Logger.d(TAG, "data from disk");
			if (callback != null) {
				callback.onSuccess(mMemberList);
			}
		} else if (CommonUtils.isNetworkAvailable(mContext)) {
			Logger.d(TAG, "data from network");
			// The list subscriber answers the callback after the reply, or after its disk
			// fallback.
			fetchMemberList(callback);
		} else {
			if (callback != null) {
				callback.onFailure("without local cache");
			}
		}
	}

	public List<MemberInfo> getMemberList() {
		// Always rereads the file and replaces the memory list. It returns null when the file
		// yields nothing, even if memory still holds members.
		if (restoreFromDisk()) {
			return mMemberList;
		}
		return null;
	}

	final void saveMemberList(List<MemberInfo> memberList) {
		// Null or empty lists are not written, so the file keeps whatever was saved before.
		if (memberList == null || memberList.size() == 0) {
			return;
		}
		final String jsonStr = JsonUtils.toJson(memberList);
		// restoreFromDisk reads this back with decryptHexWithDefaultKey.
		final String encryptStr = PasswordCipher.encrypt(jsonStr);
		Preferences.getInstance().saveFile(encryptStr, "member_list_file");
	}

	public boolean restoreFromDisk() {
		final String encryptStr = Preferences.getInstance().readFile("member_list_file");
		boolean restoreSuccess = false;
		final String jsonStr = PasswordCipher.decryptHexWithDefaultKey(encryptStr);
		// An empty decrypt result leaves mMemberList untouched and reports false.
		if (!TextUtils.isEmpty(jsonStr)) {
			// The anonymous TypeToken subclass keeps the List<MemberInfo> element type, so Gson
			// builds MemberInfo objects.
			Type type = new TypeToken<List<MemberInfo>>() {
			}.getType();
			synchronized (mLock) {
				mMemberList = (List<MemberInfo>) JsonUtils.fromJson(jsonStr, type);
				restoreSuccess = true;
			}
		}
		return restoreSuccess;
	}

	public void fetchMemberList(DataCallback<List<MemberInfo>> callback) {
		// Builds a body such as {"userId":"42"} from the signed-in account id.
		final String jsonStr = String.format("{\"%s\":\"%s\"}", KEY_USER_ID,
				AccountManager.getInstance().getId());
		BaseDataListSubscriber<MemberInfoResponse> subscriber = new MemberListSubscriber(
				this, callback);
		Logger.d(TAG, "fetchMemberList() : " + jsonStr);
		Subscription subscription = mDataManager.getMemberList(jsonStr, subscriber);
		// The subscription is stored after the request starts. onCompleted and onError unsubscribe
		// through it, so it has to be set before the stream ends.
		subscriber.setSubscription(subscription);
	}

	public void addMember(DataCallback<List<MemberInfo>> callback,
			MemberInfo memberInfo) {
		final String userId = AccountManager.getInstance().getId();
		// Only profile fields are sent. The new id arrives in the reply and is written into
		// memberInfo itself.
		AddMemberRequest member = new AddMemberRequest();
		member.setUserId(userId);
		member.setHeadPicture(memberInfo.getHeadPicture());
		member.setNickname(memberInfo.getNickname());
		// The model's gender goes into the request's sex field, the reverse of the mapping in
		// convertToMembers.
		member.setSex(memberInfo.getGender());
		member.setWeight(memberInfo.getWeight());
		member.setHeight(memberInfo.getHeight());
		member.setBirthday(memberInfo.getBirthday());
		String jsonStr = JsonUtils.toJson(member);
		BaseDataSubscriber<String> subscriber = new AddMemberSubscriber(this,
				callback, memberInfo);
		Logger.d(TAG, "addMember() : " + jsonStr);
		Subscription subscription = mDataManager.addMember(jsonStr, subscriber);
		subscriber.setSubscription(subscription);
	}

	public void modifyMember(DataCallback<List<MemberInfo>> callback,
			MemberInfo memberInfo) {
		Logger.d(TAG, "modifyMember" + memberInfo.toString());
		ModifyMemberRequest member = new ModifyMemberRequest();
		member.setMemberId(memberInfo.getMemberId());
		member.setHeadPicture(memberInfo.getHeadPicture());
		member.setNickname(memberInfo.getNickname());
		member.setSex(memberInfo.getGender());
		member.setWeight(memberInfo.getWeight());
		member.setHeight(memberInfo.getHeight());
		member.setBirthday(memberInfo.getBirthday());
		final String jsonStr = JsonUtils.toJson(member);
		// The subscriber swaps memberInfo into the list entry with the same id, so unsent fields
		// such as the targets become whatever memberInfo holds.
		BaseDataSubscriber<String> subscriber = new ModifyMemberSubscriber(
				this, callback, memberInfo);
		Logger.d(TAG, "modifyMember() : " + jsonStr);
		Subscription subscription = mDataManager.modifyMember(jsonStr, subscriber);
		subscriber.setSubscription(subscription);
	}

	public void deleteMember(DataCallback<List<MemberInfo>> callback,
			String memberId) {
		// Sends {"memberId":"<id>"}. The list changes only after a status-0 reply.
		final String jsonStr = String.format("{\"%s\":\"%s\"}", MEMBER_ID_KEY,
				memberId);
		BaseDataSubscriber<String> subscriber = new DeleteMemberSubscriber(
				this, callback, memberId);
		Subscription subscription = mDataManager.deleteMember(jsonStr,
				subscriber);
		subscriber.setSubscription(subscription);
	}

	// Falls back to the member marked as myself when no id has been stored.
	public String getCurrentMemberId() {
        MemberInfo currentMember = getCurrentMember();
        final String currentId = (currentMember == null) ?  null :
                currentMember.getMemberId();
		// The default is the encrypted myself id, so a stored value and the default both go
		// through the same decrypt below.
		String memberId = mDataManager.getUserInfo("current_member_id",
				PasswordCipher.encrypt(currentId));
        if (TextUtils.isEmpty(memberId)){
            return "";
        }
        return PasswordCipher.decryptHexWithDefaultKey(memberId);
	}

	public void setCurrentMemberId(String memberId) {
		mDataManager.setUserInfo("current_member_id",
				PasswordCipher.encrypt(memberId));
	}

	public MemberInfo getMemberById(String memberId) {
		// Searches the in-memory list only and never loads from disk.
		if (TextUtils.isEmpty(memberId) || mMemberList == null) {
			return null;
		}
		for (MemberInfo memberInfo : mMemberList) {
			if (memberId.equals(memberInfo.getMemberId())) {
				return memberInfo;
			}
		}
		return null;
	}
	public MemberInfo getCurrentMember(){
		// Loads from disk on first use. The first member flagged as myself is returned.
		if (mMemberList == null) {
			mMemberList = getMemberList();
		}
		if (mMemberList != null){
			for (MemberInfo memberInfo : mMemberList) {
				if (memberInfo.isMyself()) {
					return memberInfo;
				}
			}
		}
		return null;
	}
	public void clearCache() {
		if (mMemberList != null) {
			// Clearing before dropping the reference also empties the list for any listener or
			// caller still holding it.
			mMemberList.clear();
			mMemberList = null;
		}
		// Listeners are dropped as well, so they must register again after a clear.
		mListeners.clear();
		Preferences.getInstance().deleteFile("member_list_file");
	}

	/**
	 * Returns a new list with the same length and order as the response.
	 */
	final List<MemberInfo> convertToMembers(List<MemberInfoResponse> managerRespList) {
		List<MemberInfo> memberList = new ArrayList<>();
		for (MemberInfoResponse managerResp : managerRespList) {
			MemberInfo member = new MemberInfo();
			member.setHeadPicture(managerResp.getHeadPicture());
			member.setBirthday(managerResp.getBirthday());
			member.setGender(managerResp.getSex());
			member.setHeight(managerResp.getHeight());
			member.setMemberId(managerResp.getMemberId());
			member.setMyself(managerResp.getMyself());
			member.setNickname(managerResp.getNickname());
			member.setWeight(managerResp.getWeight());
			member.setTargetBfr(managerResp.getTargetBfr());
			member.setTargetWeight(managerResp.getTargetWeight());
			memberList.add(member);
		}
		return memberList;
	}

	public interface MemberChangeListener {
		void onMembersChanged(List<MemberInfo> data);
	}

	public interface DataCallback<T> {
		void onSuccess(T data);
		void onFailure(String errorMsg);
	}

	/**
	 * Base class for single-value replies. onNext records the status and, for status 0, the
	 * handleData result, and onCompleted then reports the shared list or calls handleError. As an
	 * inner class it reaches the manager's lock, list and fetchMemberList.
	 */
	abstract class BaseDataSubscriber<T> extends Subscriber<Object> {
		private String mStatus;
		private DataCallback mCallback;
		private Subscription mSubscription;
		private boolean mSuccess;

		public BaseDataSubscriber(DataCallback<List<MemberInfo>> callback) {
			mCallback = callback;
		}
		public abstract boolean handleData(T data);

		public void setSubscription(Subscription subscription) {
			mSubscription = subscription;
		}

		@Override
		public void onCompleted() {
			// Success needs status "0" and handleData returning true. With no onNext call,
			// mStatus is null and handleError only marks the cache invalid.
			if (mSuccess) {
				Logger.d(TAG, "onCompleted() : success");
				if (mCallback != null) {
					mCallback.onSuccess(mMemberList);
				}
			} else {
				handleError(null, mStatus);
			}
			if (!mSubscription.isUnsubscribed()) {
				mSubscription.unsubscribe();
			}
		}

		@Override
		public void onError(Throwable e) {
			Logger.d(TAG, "onError() :" + e.toString());
			handleError(e, null);
			if (!mSubscription.isUnsubscribed()) {
				mSubscription.unsubscribe();
			}
		}

		@Override
		public void onNext(Object o) {
			// Every emitted item has to be a BaseDataResponse; the generic part of the cast is
			// unchecked.
			handleResponse((BaseDataResponse<T>)o);
		}

		public void handleResponse(BaseDataResponse<T> response) {
			Logger.d(TAG, "onNext() ：" + response.toString());
			// Only the status of the last onNext reaches onCompleted.
			mStatus = response.getStatus();
			if ("0".equals(response.getStatus())) {
				mSuccess = handleData(response.getData());
			} else {
				mSuccess = false;
			}
		}

		/**
		 * Every path marks the cache invalid. With a status, such as a nonzero code or a status of
		 * 0 where handleData failed, the full list is refetched and the same callback gets that
		 * result. With only a throwable, the callback fails with mStatus, which is null when no
		 * reply arrived.
		 */
		public void handleError(Throwable e, String status) {
			synchronized(mLock) {
				mCacheInvalid = true;
			}
			if (status != null) {
				Logger.d(TAG, "user error :" + status);
				fetchMemberList(mCallback);
			} else if (e != null) {
				Logger.d(TAG, "server error :" + e.toString());
				if (mCallback != null) {
					mCallback.onFailure(mStatus);
				}
			}
		}
	}

	/**
	 * List counterpart of BaseDataSubscriber with the same onNext and onCompleted flow. Its errors
	 * do not mark the cache invalid or refetch; they fall back to the disk copy.
	 */
	abstract class BaseDataListSubscriber<T> extends Subscriber<Object> {
		private String mStatus;
		private DataCallback mCallback;
		private Subscription mSubscription;
		private boolean mSuccess;

		public BaseDataListSubscriber(DataCallback<List<MemberInfo>> callback) {
			mCallback = callback;
		}
		public abstract boolean handleData(List<T> data);

		public void setSubscription(Subscription subscription) {
			mSubscription = subscription;
		}

		@Override
		public void onCompleted() {
			if (mSuccess) {
				Logger.d(TAG, "onCompleted() : success");
				if (mCallback != null) {
					mCallback.onSuccess(mMemberList);
				}
			} else {
				handleError(null, mStatus);
			}
			if (!mSubscription.isUnsubscribed()) {
				mSubscription.unsubscribe();
			}
		}

		@Override
		public void onError(Throwable e) {
			Logger.d(TAG, "onError() :" + e.toString());
			handleError(e, null);
			if (!mSubscription.isUnsubscribed()) {
				mSubscription.unsubscribe();
			}
		}

		@Override
		public void onNext(Object o) {
			handleResponse((BaseDataListResponse<T>)o);
		}

		public void handleResponse(BaseDataListResponse<T> response) {
			Logger.d(TAG, "onNext() ：" + response.toString());
			mStatus = response.getStatus();
			if ("0".equals(response.getStatus())) {
				mSuccess  = handleData(response.getData());
			} else{
				mSuccess = false;
			}
		}

		public void handleError(Throwable e, String status) {
			if (status != null) {
				Logger.d(TAG, "user error :" + status);
			} else if (e != null) {
				Logger.d(TAG, "server error :" + e.toString());
			}
			// Example: a network error with a readable file still ends in onSuccess with the disk
			// list. With no file, the callback gets onFailure with the last status, or null.
			if (restoreFromDisk()) {
				if (mCallback != null) {
					mCallback.onSuccess(mMemberList);
				}
			} else {
				if (mCallback != null) {
					mCallback.onFailure(mStatus);
				}
			}
		}
	}
}
