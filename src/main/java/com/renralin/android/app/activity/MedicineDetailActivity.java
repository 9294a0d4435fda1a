/*
 * Shows one medicine's details. The MedicineBean passed under the "bean" extra supplies the id and
 * the name, which is shown at once. loadData then fetches the full record by that id and fills
 * every text view. Without a bean the screen stays empty and nothing is requested.
 */
package com.renralin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.MedicineBean;
import com.renralin.android.app.bean.ResponseBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MedicineDetailActivity extends BaseActivity {

	/**
	 * Starts as the bean from the intent and is replaced by the server's copy once the detail
	 * reply parses.
	 */
	private MedicineBean medicineBean;
	
	@ViewInject(R.id.medicine_name)
	private TextView nameView;
	@ViewInject(R.id.medicine_efficacy)
	private TextView efficacyView;
	@ViewInject(R.id.medicine_pharmacologicalAction)
	private TextView pharmacologicalActionView;
	@ViewInject(R.id.medicine_chemicalComposition)
	private TextView chemicalCompositionView;
	@ViewInject(R.id.medicine_adverseReaction)
	private TextView adverseReactionView;
	@ViewInject(R.id.medicine_attention)
	private TextView attentionView;
	@ViewInject(R.id.medicine_contraindication)
	private TextView contraindicationView;
	@ViewInject(R.id.medicine_interaction)
	private TextView interactionView;
	@ViewInject(R.id.medicine_production)
	private TextView productionView;
	@ViewInject(R.id.medicine_storageMethod)
	private TextView storageMethodView;
	@ViewInject(R.id.medicine_usageDosage)
	private TextView usageDosageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_detail);
		ViewUtils.inject(this);
		initMiddleTitle("药品详情");
		medicineBean=(MedicineBean) getIntent().getSerializableExtra("bean");
		// loadData formats medicineBean.id into the request, so it runs only when a bean was
		// passed.
		if(medicineBean!=null){
			nameView.setText(medicineBean.name);
			loadData();
		}
	}
	
	private void loadData() {
		// mProgressBar and mAbHttpUtil come from BaseActivity; the bar is hidden in onSuccess and
		// again in onFinish, so it ends hidden even when parsing fails.
		mProgressBar.setVisibility(View.VISIBLE);
		String url="http://www.server.example:8080/mtp/queryMedicineDetail.htm?medicineId=%s";
		mAbHttpUtil.get(String.format(url, medicineBean.id), new AbStringHttpResponseListener(){
			@Override
			public void onSuccess(int statusCode, String content) {
				// A parse error or missing data field is caught and logged; views set before the
				// failure keep their new text and the rest keep their old text.
				try {
					ResponseBean.MedicineDetailResponse responseBean=new Gson().fromJson(content, ResponseBean.MedicineDetailResponse.class);
					// The whole bean is replaced, so later reads of medicineBean see the server's
					// fields.
					medicineBean=responseBean.data;
					nameView.setText(medicineBean.name);
					efficacyView.setText(medicineBean.efficacy);
					pharmacologicalActionView.setText(medicineBean.pharmacologicalAction);
					chemicalCompositionView.setText(medicineBean.chemicalComposition);
					adverseReactionView.setText(medicineBean.adverseReaction);
					attentionView.setText(medicineBean.attention);
					contraindicationView.setText(medicineBean.contraindication);
					interactionView.setText(medicineBean.interaction);
					productionView.setText(medicineBean.production);
					storageMethodView.setText(medicineBean.storageMethod);
					usageDosageView.setText(medicineBean.usageDosage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressBar.setVisibility(View.GONE);
				super.onSuccess(statusCode, content);
			}
			
			@Override
			public void onFinish() {
				mProgressBar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}
	
	@OnClick({ R.id.left_title_layout})
    @Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}

}
