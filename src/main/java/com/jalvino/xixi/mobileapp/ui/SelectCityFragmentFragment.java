/*
 * Shows three linked wheel pickers for a three-level place hierarchy read from the local city
 * database, and hands the picked ids and names to the host activity. The first wheel lists level-0
 * rows. Picking an entry loads that entry's children, by parent id, into the next wheel and clears
 * the wheels below it. The selected ids and names live in fields shared by the listeners. The OK
 * button reports only when all three levels are chosen, and it does so after a 300 ms fade-out
 * animation. onAttach requires the host activity to implement OnFragmentInteractionListener.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.db.daos.City;
import com.jalvino.xixi.mobileapp.db.daos.NewDBUtil;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SelectCityFragmentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectCityFragmentFragment extends Fragment {

    private static final String TAG = "SelectCityFragment";


    /**
     * The host activity, assigned in onAttach and nulled in onDetach. It is the only receiver of
     * the final selection.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SelectCityFragmentFragment.
     */
    public static SelectCityFragmentFragment newInstance() {
        SelectCityFragmentFragment fragment = new SelectCityFragmentFragment();
        return fragment;
    }

    public SelectCityFragmentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_select_city, container, false);
    }


    String[] provincesArray;
    /**
     * Each list backs one wheel. Wheel data is built by walking the list in order, so a wheel
     * position is also the index of its City in the list.
     */
    private List<City> provinces = null;
    private List<City> cities = null;
    private List<City> countries = null;
    /**
     * -1 means nothing chosen at that level, and the OK button checks for it. The names start
     * empty and are joined into the reported address.
     */
    private int selectedProvinceId = -1;
    private int selectedCityId = -1;
    private int selectedCountryId = -1;
    private String selectedProvince = "";
    private String selectedCity = "";
    private String selectedCountry = "";
    /**
     * The root view kept for the fade-out on OK. The null check in the click handler guards
     * against it being unset.
     */
    private View contentView = null;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        contentView = view;
        super.onViewCreated(view, savedInstanceState);
        NumberPicker provinceNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_province);

        NumberPicker cityNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_city);

        NumberPicker countryNumberPicker = (NumberPicker) view.findViewById(R.id.number_picker_country);

        Context ctx = getActivity();
        final NewDBUtil db = new NewDBUtil(ctx);
        // When this returns null, none of the wheels, the OK button or the entry animation are
        // wired, so the fragment shows but does nothing.
        provinces = db.getCitiesByLevel(0);
        if (provinces != null) {
            ArrayList<String> data = new ArrayList<String>();
            for (City city : provinces) {
                data.add(city.getName());
            }
            final PickerView provincePicker = (PickerView) view.findViewById(R.id.first_pv);
            final PickerView cityPicker = (PickerView) view.findViewById(R.id.second_pv);
            final PickerView countryPicker = (PickerView) view.findViewById(R.id.third_pv);
            Button btnOk = (Button) view.findViewById(R.id.btn_end_select_city);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new province resets the city and third-level ids to -1, and a new city the
                    // third-level id, so a pick of another place must be completed first.
                    if (selectedProvinceId != -1 && selectedCityId != -1 && selectedCountryId != -1) {

                        if (contentView != null) {
                            YoYo.with(Techniques.FadeOutDown).duration(300).withListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Runs only after the 300 ms fade ends. If the fragment is
                                    // detached first, mListener is null and nothing is reported.
                                    if (mListener != null) {
                                        // The address joins the three names with "/". For example,
                                        // names A, B and C give "A/B/C".
                                        mListener.onFragmentInteraction(selectedProvinceId, selectedCityId, selectedCountryId, selectedProvince + "/" + selectedCity + "/" + selectedCountry);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).playOn(contentView);
                        }

                    }
                }
            });
            provincePicker.setData(data);
            provincePicker.setOnSelectListener(new PickerView.OnSelectListener() {

                @Override
                public void onSelect(String text, int position) {
                    selectedProvince = text;
                    // Uses the same position to index provinces, relying on the in-order build of
                    // data above.
                    selectedProvinceId = provinces.get(position).getId().intValue();
                    selectedCityId = -1;
                    selectedCountryId = -1;
                    // Children of the chosen province are found by its id. Passing null to the
                    // lower wheels empties them when there are none, so no stale city list can be
                    // picked.
                    cities = db.getCitiesByPid(selectedProvinceId);
                    if (cities != null && cities.size() > 0) {
                        ArrayList<String> citiesArray = new ArrayList<>();
                        for (City city : cities) {
                            citiesArray.add(city.getName());
                        }
                        cityPicker.setData(citiesArray);
                        // The third wheel is cleared because no city has been chosen yet under the
                        // new province.
                        countryPicker.setData(null);
                    } else {
                        cityPicker.setData(null);
                        countryPicker.setData(null);
                    }
                }
            });

            cityPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text, int position) {
                    // cities is the list loaded by the latest province pick, which matches what
                    // the city wheel currently shows.
                    selectedCityId = cities.get(position).getId().intValue();
                    selectedCity = text;
                    selectedCountryId = -1;
                    // Third-level rows are looked up by the chosen city's id in the same way as
                    // cities are looked up by province id.
                    countries = db.getCitiesByPid(selectedCityId);
                    if (countries != null && countries.size() > 0) {
                        ArrayList<String> countriesArray = new ArrayList<>();
                        for (City country : countries) {
                            countriesArray.add(country.getName());
                        }
                        countryPicker.setData(countriesArray);
                    } else {
                        countryPicker.setData(null);
                    }
                }
            });

            countryPicker.setOnSelectListener(new PickerView.OnSelectListener() {
                @Override
                public void onSelect(String text, int position) {
                    // The last level only records its choice and loads nothing further.
                    selectedCountryId = countries.get(position).getId().intValue();
                    selectedCountry = text;
                }
            });

            // The whole view bounces in over 400 ms when the data has loaded.
            YoYo.with(Techniques.BounceInUp).duration(400).playOn(view);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement the interface fails here. The error is
            // logged and rethrown, so the fragment cannot attach without a receiver.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "activity must implement OnFragmentInteractionListener");
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to receive the selected province, city and country.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Receives the three selected ids and the slash-joined names, once per completed OK press
         * after the fade-out ends.
         */
        public void onFragmentInteraction(int provinceId, int cityId, int countryId, String address);
    }

}
