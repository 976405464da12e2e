/*
 * Connects an AgentService to the AgentLoginView. attachData registers on the event bus, reads the
 * current user's settings and creates the service with this presenter as its listener. attachView
 * then shows progress and subscribes, passing the initial list, or null on error, to the view.
 * Later add, update and remove events go straight to the view when one is attached, and release
 * unregisters and unsubscribes. attachData must run before attachView; otherwise agentService is
 * null and no subscription starts.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class AgentLoginPresenterImpl extends BasePresenter<AgentLoginView, Member> implements
		AgentService.AgentListener, AgentLoginPresenter {

	private final static String TAG = "h";

	static String getTag() {
		return TAG;
	}

	private AgentService agentService;

	public AgentLoginPresenterImpl() {

	}

	@Override
	public void attachData(Member orgUser) {
		BusProvider.getBus().register(this);

		// The orgUser parameter is unused; the user always comes from the profile settings.
		OrgUser user = MyProfileInteractorImpl.getInstance().getSettings();

		agentService = new AgentServiceImpl();
		agentService.setListener(user, this);
	}

	@Override
	public void release() {
		super.release();

		BusProvider.getBus().unregister(this);
		if (agentService != null) {
			agentService.unsubscribe();
			// Nulling the service makes any later sendDownloadLink or attachView skip it.
			agentService = null;
		}
	}

	@Override
	public void attachView(AgentLoginView agentView) {
		super.attachView(agentView);
		showLoading();
		if (agentService != null) {
			agentService.subscribe(new ApiCallbacks.Callback() {

				@Override
				public void onCompleted(Object obj) {
					@SuppressWarnings("unchecked")
					final List<ClientDevice> devices = (List<ClientDevice>) obj;
					onAgentsLoaded(devices);
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					hideLoading();
					if (view != null) {
						// Passing null makes the fragment show its empty child, just as an empty
						// list would.
						view.onAgentsLoaded(null);
					}
					Log.e(getTag(), "Error when subscribeAgents: errorCode = {}, message = {}",
							errorCode, errorMessage);
				}

				public void onAgentsLoaded(List<ClientDevice> devices) {
					hideLoading();

					if (view != null) {
						view.onAgentsLoaded(devices);
					}
				}
			});
		}
	}

	@Override
	public void sendDownloadLink() {
		if (agentService != null) {
			// The service's tag becomes the format argument of the download-link message in the
			// view.
			String tag = agentService.getTag();
			if (view != null) {
				view.showDownloadLink(tag);
			}
		}
	}

	@Override
	public void onAgentsAdded(List<ClientDevice> devices) {
		if (view != null) {
			view.onAgentsAdded(devices);
		}
	}

	@Override
	public void onAgentsUpdated(List<ClientDevice> devices) {
		if (view != null) {
			view.onAgentsChanged(devices);
		}
	}

	@Override
	public void onAgentsRemoved(List<ClientDevice> devices) {
		if (view != null) {
			view.onAgentsRemoved(devices);
		}
	}
}
