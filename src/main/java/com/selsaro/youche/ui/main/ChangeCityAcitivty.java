/*
 * City picker that returns the chosen city to its caller. initView builds a flat list of
 * CitySection items. It starts with a "GPS" header and a fixed current-location row, then adds a
 * header and its city rows for each entry of the stored init data's citys map. ChangeCityAdapter
 * draws headers and rows from separate layouts and uses each row's flags for the divider and
 * location icon. Tapping a city row other than the location row puts that City in the "city"
 * extra, sets RESULT_OK and finishes.
 */
package com.selsaro.youche.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseSectionQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.util.recycleradapter.entity.SectionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangeCityAcitivty extends BaseActivity {


    @BindView(R.id.rv_changecity)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changecity);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_changecity, R.drawable.ic_arrow_back_black_24dp, 0, 0);

        //展示map集合内容
        final ArrayList<CitySection> cityList = new ArrayList<>();
        // City is an inner class of AppInitEntity, so an enclosing AppInitEntity instance is
        // needed to create one.
        AppInitEntity.City head = new AppInitEntity().new City();
        head.cityName = "当前定位城市：";
        // This header lands at position 0 and the location row below at position 1, which is why
        // the click handler excludes position 1.
        cityList.add(new CitySection(true, "GPS"));
        // The location row shows the location icon and no divider.
        cityList.add(new CitySection(false,true, head));

        AppInitEntity initEntity = UrcarUtil.getInitDataFromSp();
        // Without stored data or a city map, the list holds only the GPS section.
        if (initEntity != null && initEntity.citys != null) {
            // Sections appear in the iteration order of the citys map, one header per key.
            for (Map.Entry<String, ArrayList<AppInitEntity.City>> e : initEntity.citys.entrySet()) {
                cityList.add(new CitySection(true, e.getKey()));
                for (int i =0;i<e.getValue().size();i++) {
                    // The last city of each group gets no divider, so the group ends cleanly
                    // before the next header; with three cities, rows 1 and 2 show a divider and
                    // row 3 does not.
                    if (i == e.getValue().size() - 1) {

                        cityList.add(new CitySection(false,false, e.getValue().get(i)));
                    } else {
                        cityList.add(new CitySection(true,false, e.getValue().get(i)));
                    }
                }
            }
        }

        ChangeCityAdapter adapter = new ChangeCityAdapter(R.layout.item_changecity_child, R.layout.item_changecity_parent, cityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast holds because the adapter is built only from CitySection items.
                CitySection cityItem = (CitySection) adapter.getData().get(position);

                // Headers and the location row at position 1 are ignored; any other row returns
                // its City.
                if(!cityItem.isHeader&&position!=1){
                    Intent intent = new Intent();
                    // putExtra accepts the City only as a Serializable or Parcelable value.
                    intent.putExtra("city",cityItem.t);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }

    private class ChangeCityAdapter extends BaseSectionQuickAdapter<CitySection, BaseViewHolder> {

        public ChangeCityAdapter(int layoutResId, int sectionHeadResId, List<CitySection> data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, CitySection item) {
            // Header rows carry only the header text; their t is not set.
            helper.setText(R.id.tv_changecityitem_parent, item.header);
        }

        @Override
        protected void convert(BaseViewHolder helper, CitySection item) {
            // Only child rows reach convert, so t is the City added in initView.
            helper.setText(R.id.tv_changecityitem_child, item.t.cityName);
            helper.setVisible(R.id.view_changecityitem_child_divider, item.disDivider);
            helper.setVisible(R.id.iv_changecityitem_child_loaction, item.disLocation);
        }
    }

    /**
     * One list entry: a header built from the two-argument constructor, or a city row whose flags
     * control the row's divider and location icon.
     */
    private class CitySection extends SectionEntity<AppInitEntity.City> {
        public boolean disDivider;//是否显示分割线
        public boolean disLocation;//是否显示定位图标

        public CitySection(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public CitySection(boolean disDivider,boolean disLocation, AppInitEntity.City item) {
            super(item);
            this.disDivider=disDivider;
            this.disLocation=disLocation;
        }
    }
}
