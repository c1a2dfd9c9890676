/*
 * Renders a restaurant's menu screen: a blurred banner, name, hours, address, accepted cards, open
 * indicator, rating stars, a favourite toggle and a list of menu categories with a local product
 * search. onCreate picks the restaurant from pre-login data, a restaurantId argument or a
 * serialized PlaceModel or RecentPlacesModel, and onViewCreated shows that partial data before
 * requesting the full record. A successful load replaces place, rebuilds the category list and
 * fetches every product once, so that later searches filter in memory into listMenuModelsSearch.
 * The isSearch flag decides whether the list shows the full menu or the search result. Tapping a
 * row opens the favourites, pizza or product-list screen, and the static newSearch and table
 * values are shared by every instance of this fragment.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivitySocialLogin;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterGeneralProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenu;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.FavoriteService;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.FavoriteModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.RecentPlacesModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.services.model.UserModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class FragmentPlaceCardapioBase extends FragmentBaseEscolherTipoDoPedido implements RecyclerViewClickListener<MenuModel>, AppBarLayout.OnOffsetChangedListener {

	// UI RefreshCardapio
	private SwipeRefreshLayout swipeRefreshLayout;
	// UI usrData
	public static String newSearch;

	public static final int CASE_CHOOSE_YOUR_CASE = 1;
	public static final int CASE_DELIVERY = 2;
	public static final int CASE_BOOKING = 3;
	public static final int CASE_COMANDA = 4;
	public static final int CASE_PROMOGUIDE_BALCAO = 5;

	/**
	 * Argument key for a restaurant id alone; onCreate builds a PlaceModel holding just that id
	 * and lets the server fill in the rest.
	 */
	public static final String BUNDLE_RESTAURANT_ID = "restaurantId";
	public static final String BUNDLE_NEW_SEARCH = "new_search";

	/**
	 * Holds the restaurant being shown; getPlaceCompleteData replaces it only when the server
	 * returns a non-empty menu.
	 */
	private PlaceModel place;
	private RecentPlacesModel recentPlace;
	/**
	 * Static field written by readTable, so every instance sees the last table that was read.
	 */
	private static TableModel table;

	// UI Container
	private LinearLayout llContainerPesquisaRv;
	private FrameLayout progressBarContainer;
	private CoordinatorLayout fragment_place_cardapio_coordinator_layout;
	private AppBarLayout appbarLayout;
	public View vActionBar;
	// UI Pesquisar
	private EditText edtSearch;
	private ImageView ivSearchLupa;
	private ImageButton ibClearSearch;
	private ProgressBar pbSearch;
	// UI BANNER
	private ImageView ivBannerLogo;
	private ImageView ivBannerBg;
	private ImageView imgPerfilRestaurante;
	private LinearLayout container_buttons_top_bg;
	private LinearLayout container_buttons_bottom_bg;
	private LinearLayout container_buttons_bottom;
	// UI ACTION BAR
	private ImageButton icEventos;
	private ImageButton icFavActionBar;
	public ImageButton icBackActionBar;
	// UI DADOS RESTAURANTE
	private ImageView ivBolinha;
	private TextView txtNome;
	private TextView txtHorarioFuncionamento;
	private TextView txtAddress;
	private TextView txtCartoesAceitos;
	// UI DADOS AVALIACAO
	private LinearLayout lv_avaliacoes;
	private ArrayList<ImageView> iv_rate_star;
	private TextView tvNaoPossuiCardapio;
	// UI LIST
	private RecyclerView rv_generalProduct;
	private ListAdapterGeneralProduct listAdapterProdutos;
	/**
	 * Marker category id of the synthetic favourites row that setPlaceDetailData puts first in the
	 * list; onItemClick checks it to send the tap to the favourites screen.
	 */
	public static final String CATEGORIA_FAVORITO = "menu_favorito";

	/**Controle Animação **/
	private static final int DURATION_ANIMATION_LOGO = 120;
	/**
	 * Scroll threshold in percent of the app bar's total range at which the logo and profile photo
	 * swap places.
	 */
	private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 10;
	/**
	 * Tracks which banner state is showing so that onOffsetChanged runs each animation once per
	 * threshold crossing rather than on every offset.
	 */
	private boolean mIsAvatarShown = false;
	/**
	 * Total scroll range of the app bar; it can read 0 before layout, so onOffsetChanged reads it
	 * again in that case.
	 */
	private int mMaxScrollSize;

	/**
	 * All products of the restaurant, kept for in-memory search; null until the first successful
	 * load.
	 */
	List<SpecificProduct> allSpecificProductsForSearch = null;

	/**
	 * When true, setPlaceDetailData lists listMenuModelsSearch instead of the full menu with its
	 * favourites row.
	 */
	private boolean isSearch = false;
	/**
	 * Set when a product list was opened during a search, so onResume clears the search box on
	 * return.
	 */
	private boolean shouldClearSearch = false;

	private SearchLocalUtils searchLocalUtils;

	private static final int REQUEST_LOGIN_ADD_FAVORITE = 601;
	/**
	 * Menus whose type matched every word of the last search, built by executeSearch.
	 */
	private List<MenuModel> listMenuModelsSearch;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Both branches of the first check read getArguments() only when pre-login data is absent,
		// so the default app always needs arguments.
		super.onCreate(savedInstanceState);
		usarAnimacaoCarrinho = true;
		PreLogin preLogin = SocialPlaceApp.getGlobalContext().getPreLogin();
		// A non-default app with pre-login restaurant data ignores the arguments and shows that
		// restaurant, first marked as not open until the full record arrives.
		if (!SocialPlaceApp.getGlobalContext().isDefaultApp() && preLogin != null && preLogin.getRestaurant_data() != null) {
			place = preLogin.getRestaurant_data();
			place.setAberto(false);
		} else {
			String restaurantId = getArguments().getString(BUNDLE_RESTAURANT_ID, null);
			Log.v("SPLACE", "CARDAPIO restaurantid deep link: " + restaurantId);
			if (restaurantId != null && !restaurantId.isEmpty()) {
				place = new PlaceModel();
				place.set_id(restaurantId);
			} else {
				// A serialized PlaceModel fills place and a RecentPlacesModel fills recentPlace;
				// getPlaceCompleteData takes the id from whichever one is set.
				try {
					if (getArguments().getSerializable("placeID") != null) {
						Serializable serializable = getArguments().getSerializable("placeID");
						if (serializable instanceof PlaceModel) {
							place = (PlaceModel) serializable;
						} else if (serializable instanceof RecentPlacesModel) {
							recentPlace = (RecentPlacesModel) serializable;
						}
					}
					newSearch = getArguments().getString(BUNDLE_NEW_SEARCH, null);
				} catch (Exception e) {
					// If reading the arguments throws, both references are cleared and the host
					// callback's requestSuicide is called.
					place = null;
					recentPlace = null;
					fragmentCallback.requestSuicide();
				}
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Starting false means the first offset callback at the expanded position (0 percent) runs
		// the expanded-state branch and lays out the logo and the top buttons.
		mIsAvatarShown = false;
		View rootView = inflater.inflate(R.layout.fragment_cardapio, container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Shows the favourites tip once per user: any button press sets abriu_popup and saves the
	 * user, so the check fails on later visits.
	 */
	private void checkPopupPrimeiraVez() {
		// Only a logged-in user gets the tip (getUser_2 gives an empty user to everyone else).
		User user = SocialPlaceApp.getGlobalContext().isUserLoggedIn() ? SocialPlaceApp.getGlobalContext().getUser_2() : null;
		if (user != null && !user.isAbriu_popup()) {
			new MaterialDialog.Builder(myGetActivity())
					.title("Dica Importante")
					.icon(getResources().getDrawable(R.drawable.navbar_favoritos_on))
					.content("Marque seus produtos favoritos e ganhe mais agilidade nos seus próximos pedidos")
					.positiveText("OK")
					.theme(Theme.LIGHT)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            User user = SocialPlaceApp.getGlobalContext().getUser_2();
                            if (user != null) {
                                user.setAbriu_popup(true);
                                SocialPlaceApp.getGlobalContext().updateUser(user);
                            }
                        }
                    })
					.show();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initListeners();
		// Base data first so the screen fills at once from what the arguments carried;
		// getPlaceCompleteData then fetches and redraws it all.
		setPlaceBaseData(newSearch);
		getPlaceCompleteData();
		checkPopupPrimeiraVez();
		showCarrinhoIfNeed();
	}

	@Override
	public void onResume() {
		super.onResume();
		reloadActionBar();
		mIsAvatarShown = true;
		// Returning from a product list opened during a search empties the box and reopens the
		// keyboard for a new query.
		if (shouldClearSearch) {
			//Limpar Pesquisa
			edtSearch.setText("");
			SocialUtils.showSoftKeyboard(myGetActivity(), edtSearch);
			shouldClearSearch = false;
		}
	}

	@Override
	public void onPause() {
		if (searchLocalUtils != null) {
			// Lets the search helper stop a search it still has pending before the fragment leaves
			// the screen.
			searchLocalUtils.onPauseStopSearch();
		}
		super.onPause();
	}

	/**
	 * Fetches the full product catalogue only when it is missing or empty, so a refresh reuses a
	 * catalogue that loaded with products. The host activity must be an ActivityBase because both
	 * callbacks cast to it to dismiss the progress dialog.
	 */
	private void loadAllProductsForSearch() {
		if (allSpecificProductsForSearch == null || allSpecificProductsForSearch.isEmpty()) {
			showProgressLoading(true);
			WebServiceInterface.getListOfAllProductsForSearch(myGetActivity(),
					place.get_id(),
					new WebServiceInterface.OnGetListOfAllProductsForSearch() {
						@Override
						public void onError(String msg) {
							((ActivityBase) myGetActivity()).dismissProgressDialog();
							showSnack(msg);
							showProgressLoading(false);
						}

						@Override
						public void onSuccess(List<SpecificProduct> list) {
							((ActivityBase) myGetActivity()).dismissProgressDialog();
							showProgressLoading(false);
							if (allSpecificProductsForSearch == null) {
								allSpecificProductsForSearch = new ArrayList<>();
							}
							synchronized (allSpecificProductsForSearch) {
								// The fetched list replaces the old reference instead of being
								// merged into it.
								allSpecificProductsForSearch = list;
							}
							// Text typed before the catalogue arrived left only a spinner (see
							// onSearchText), so the pending query is run here once data exists.
							if (edtSearch != null && edtSearch.getText().toString() != null && !edtSearch.getText().toString().isEmpty()) {
								isSearch = true;
								executeSearch(edtSearch.getText().toString());
							}
						}
					});
		}
	}

	/**
	 * Fills the header from place, which may hold only an id at this point; with place null only
	 * the search pre-fill happens. A non-empty newSearch is written into the box with the cursor
	 * moved to its end.
	 */
	public void setPlaceBaseData(String newSearch) {
		if (newSearch != null && !newSearch.isEmpty()) {
			edtSearch.setText(newSearch);
			edtSearch.setSelection(edtSearch.getText().length());
		}
		if (place != null) {
			setUpActionBar();

			// The payment id is copied only when the delivery user's stored place has the same id
			// as this restaurant.
			if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() != null
					&& SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id().equals(place.get_id())) {
				FragmentMeuPedidoCarrinho.paylevenID = place.getPayleven_id();
			}
			txtNome.setText(place.getRestaurantname());
			txtAddress.setText(place.getAddress());
			txtCartoesAceitos.setText(place.getCard_brands_as_string());
			// Hours are hidden when empty; with a phone the contact label and number go on a
			// second line, and any exception while building the text shows "-".
			if (TextUtils.isEmpty(place.getBusiness_hours())) {
				txtHorarioFuncionamento.setVisibility(View.GONE);
			} else {
				try {
					if (TextUtils.isEmpty(place.getPhone())) {
						txtHorarioFuncionamento.setText(place.getBusiness_hours());
					} else {
						txtHorarioFuncionamento.setText(place.getBusiness_hours() + "\n" + getResources().getText(R.string.contact) + " " + place.getPhone());
					}
				} catch (Exception e) {
					txtHorarioFuncionamento.setText("-");
				}
			}
			// The indicator's selected state reflects whether the place is open for delivery,
			// booking or a comanda, as decided by PlaceModel.
			if (PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(place)) {
				ivBolinha.setSelected(true);
			} else {
				ivBolinha.setSelected(false);
			}
			// Without a photo the url stays empty and the same empty string goes to all three
			// image loads.
			String url = "";
			if (place.getPhoto() != null) {
				url = place.getPhoto();
				// Relative photo paths are resolved against the API server
				if (!url.contains("http://") && !url.contains("https://")) {
					url = "https://api.restaurant-menu.example:443/" + place.getPhoto();
				}
			}

			// The bitmap is blurred into the background banner: radius 10 with sampling 8 on
			// Lollipop and newer, radius 15 without sampling on older versions.
			Glide.with(this).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						Blurry.with(getActivity())
								.radius(10)
								.sampling(8)
								.from(resource)
								.into(ivBannerBg);
					} else {
						Blurry.with(getActivity())
								.radius(15)
								.from(resource)
								.into(ivBannerBg);
					}
				}
			});
			Glide.with(this).load(url).into(ivBannerLogo);
			Glide.with(this).load(url).into(imgPerfilRestaurante);
		}
	}

	/**
	 * Runs after a successful full load: header, then list and rating, then the search catalogue.
	 */
	private void setPlaceCompleteData() {
		Log.v("SPLACE", "START setPlaceCompleteData");
		setPlaceBaseData(newSearch);
		setPlaceDetailData();
		loadAllProductsForSearch();
	}

	private void setPlaceDetailData() {
		// The favourite icon's selected state drives clickFav, so it must match the server's
		// is_fav flag.
		icFavActionBar.setSelected(place.is_fav());

		//Verifica se existem usuarios
		List<UserModel> lUserFilter = new ArrayList<>();
		for (int i = 0; i < place.getUsers().size(); i++) {
			UserModel userModel = place.getUsers().get(i);
			if (userModel.isProfile_enabled()) {
				lUserFilter.add(userModel);
			}
		}
		// With no menu the list container is hidden; the server callback in getPlaceCompleteData
		// handles that case itself before this method runs.
		if (place.getMenu() != null && place.getMenu().size() > 0) {
			//Tratar o Menu Pizza para aparecer SEMPRE na primeira linha da lista!
			MenuModel menuModelPizza = null;
			for (MenuModel menuModel : place.getMenu()) {
				if (menuModel != null && "Pizza".equalsIgnoreCase(menuModel.getType())) {
					menuModelPizza = menuModel;
					break;
				}
			}
			// The pizza menu is removed and put back at index 0 of a new list stored on place, so
			// later calls find it first and leave the order alone. Example: [Bebidas, Pizza,
			// Lanches] becomes [Pizza, Bebidas, Lanches].
			if (menuModelPizza != null) {
				place.getMenu().remove(menuModelPizza);
				List<MenuModel> listaAuxMenu = new ArrayList<>();
				listaAuxMenu.add(menuModelPizza);
				listaAuxMenu.addAll(place.getMenu());
				place.setMenu(listaAuxMenu);
			}


			//Adiciona o Menu Favorito o topo do cardapio se nao estiver aberta uma pesquisa
			MenuModel menuFavorito = new MenuModel();
			menuFavorito.setCategoria_id(CATEGORIA_FAVORITO);

			// Outside a search the favourites row goes on a copy, so place's menu never holds it;
			// the example above is shown as [favourites, Pizza, Bebidas, Lanches]. A search shows
			// only the matching menus, with no favourites row.
			if (!isSearch) {
				List<MenuModel> listMenu = new ArrayList<>(place.getMenu());
				listMenu.add(0, menuFavorito);
				listAdapterProdutos = new ListAdapterGeneralProduct(myGetActivity(), this, listMenu);
			} else {
				listAdapterProdutos = new ListAdapterGeneralProduct(myGetActivity(), this, listMenuModelsSearch);
			}
			// A new adapter and layout manager are set on every call, so each search or clear
			// rebuilds the whole list.
			rv_generalProduct.setLayoutManager(new LinearLayoutManager(this.mActivity));
			rv_generalProduct.setAdapter(listAdapterProdutos);

			// Fades out the loading overlay in 160 ms and fades in the list 350 ms later.
			progressBarContainer.animate().alpha(0F).setDuration(160).start();
			llContainerPesquisaRv.animate().alpha(1F).setDuration(200).setStartDelay(350).start();
		} else {
			llContainerPesquisaRv.setVisibility(View.GONE);
		}
		// A rating below 1 hides the stars entirely instead of showing five empty ones.
		if (place.getRate() < 1) {
			lv_avaliacoes.setVisibility(View.GONE);
		} else {
			lv_avaliacoes.setVisibility(View.VISIBLE);
			// Star i is lit when the rating reaches i + 1 (4.5 lights four); each star is set,
			// so a refresh with a higher rating lights its stars again.
			for (int i = iv_rate_star.size() - 1; i >= 0; i--) {
				iv_rate_star.get(i).setImageResource(i > place.getRate() - 1 ? R.drawable._star_off : R.drawable._star_on);
			}
		}

		// The button rows fade in after the list, staggered by 60 ms.
		container_buttons_top_bg.animate().alpha(1F).setDuration(200).setStartDelay(220).start();
		container_buttons_bottom.animate().alpha(1F).setDuration(200).setStartDelay(280).start();
	}

	/**
	 * Asks the server for the full restaurant record; if neither place nor recentPlace is set, the
	 * id sent is an empty string.
	 */
	private void getPlaceCompleteData() {
		String idPlace = new String();
		if (place != null) {
			idPlace = place.get_id();
		} else if (recentPlace != null) {
			idPlace = recentPlace.getRestaurant_id();
		}
		Log.v("SPLACE", "START GETPLACECOMPLETEDATA idPlace: " + idPlace);

		WebServiceInterface.getReadRestaurant(myGetActivity(), idPlace, new WebServiceInterface.OnGetReadRestaurant() {
			@Override
			public void onSuccess(PlaceModel place) {
				swipeRefreshLayout.setRefreshing(false);
				if (place != null) {
					// An empty menu keeps the earlier place, hides the loader and shows the "no
					// menu" text; the fetched record is then not stored.
					if (place.getMenu() == null || place.getMenu().isEmpty()) {
						progressBarContainer.animate().alpha(0F).setDuration(160).start();
						tvNaoPossuiCardapio.animate().alpha(1F).setDuration(200).setStartDelay(350).start();
					} else {
						// The callback parameter shadows the field, hence the qualified
						// assignment.
						FragmentPlaceCardapioBase.this.place = place;
						setPlaceCompleteData();
						sendEventToFirebase();
					}
				} else {
					// A null record or an error shows the message and leaves the screen through
					// the activity's back handling.
					showDialogErro("Falha de conexão... Tente novamente mais tarde.");
					myGetActivity().onBackPressed();
				}
			}

			@Override
			public void onError(String str) {
				swipeRefreshLayout.setRefreshing(false);
				showDialogErro(str);
				myGetActivity().onBackPressed();
			}
		});

	}

	private void initViews(View rootView) {
		vActionBar = rootView.findViewById(R.id.container_action_bar);
		// The compact action bar starts hidden.
		vActionBar.setVisibility(View.GONE);

		appbarLayout = (AppBarLayout) rootView.findViewById(R.id.materialup_appbar);
		appbarLayout.addOnOffsetChangedListener(this);
		// Read before layout this may be 0; onOffsetChanged reads the range again in that case so
		// its division never uses 0.
		mMaxScrollSize = appbarLayout.getTotalScrollRange();

		progressBarContainer = (FrameLayout) rootView.findViewById(R.id.fragment_place_cardapio_progress);
		pbSearch = (ProgressBar) rootView.findViewById(R.id.pb_search_loading);
		ivSearchLupa = (ImageView) rootView.findViewById(R.id.iv_search_search);
		edtSearch = (EditText) rootView.findViewById(R.id.edt_pesquisa);
		ibClearSearch = (ImageButton) rootView.findViewById(R.id.btn_ok_pesquisa);
		searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearch, ibClearSearch, new CallbackSearch() {
			@Override
			public void onSearchText(String text) {
				// Before the catalogue exists the query is only marked pending with a spinner;
				// loadAllProductsForSearch runs it once the data arrives.
				if (allSpecificProductsForSearch == null) {
					isSearch = true;
					showProgressLoading(true);
				} else {
					synchronized (allSpecificProductsForSearch) {
						if (allSpecificProductsForSearch != null) {
							executeSearch(text);
						}
					}
				}
			}

			@Override
			public void onClearText(String text) {
				edtSearch.clearFocus();
				SocialUtils.hideKeyboard(myGetActivity(), edtSearch);

				// Clearing leaves search mode and rebuilds the full menu with its favourites row.
				isSearch = false;
				setPlaceDetailData();
			}
		});
		edtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the search field collapses the app bar with an animation.
				if (hasFocus) {
					appbarLayout.setExpanded(false, true);
				}
			}
		});


		//UI Banner
		ivBannerBg = (ImageView) rootView.findViewById(R.id.fragment_cardapio_iv_banner_bg);
		ivBannerLogo = (ImageView) rootView.findViewById(R.id.fragment_cardapio_iv_banner_logo);
		imgPerfilRestaurante = (ImageView) rootView.findViewById(R.id.iv_fragment_place_basic_info_screen_photo);
		container_buttons_top_bg = (LinearLayout) rootView.findViewById(R.id.container_buttons_top_bg);
		container_buttons_bottom_bg = (LinearLayout) rootView.findViewById(R.id.container_buttons_bottom_bg);
		container_buttons_bottom = (LinearLayout) rootView.findViewById(R.id.container_buttons_bottom);
		llContainerPesquisaRv = (LinearLayout) rootView.findViewById(R.id.container_cardapio_pesquisa_rv);
		rv_generalProduct = (RecyclerView) rootView.findViewById(R.id.lv_fragment_chats);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

		fragment_place_cardapio_coordinator_layout = (CoordinatorLayout) rootView.findViewById(R.id.fragment_place_cardaio_coordinator_layout);
		imgPerfilRestaurante = (ImageView) rootView.findViewById(R.id.iv_fragment_place_basic_info_screen_photo);
		txtNome = (TextView) rootView.findViewById(R.id.tv_fragment_place_basic_info_screen_nome);
		ivBolinha = (ImageView) rootView.findViewById(R.id.bolinha);
		txtAddress = (TextView) rootView.findViewById(R.id.tv_fragment_place_basic_info_screen_address);
		txtCartoesAceitos = (TextView) rootView.findViewById(R.id.txt_cartoes);
		txtHorarioFuncionamento = (TextView) rootView.findViewById(R.id.tv_fragment_place_basic_info_screen_horario_de_funcionamento);
		tvNaoPossuiCardapio = (TextView) rootView.findViewById(R.id.tv_fragment_place_cardapio_nao_possui_cardapio);
		lv_avaliacoes = (LinearLayout) rootView.findViewById(R.id.lv_fragment_place_basic_info_screen_people_avalicoes);
		iv_rate_star = new ArrayList<>();
		iv_rate_star.add((ImageView) rootView.findViewById(R.id.iv_fragment_place_basic_info_screen_um));
		iv_rate_star.add((ImageView) rootView.findViewById(R.id.iv_fragment_place_basic_info_screen_dois));
		iv_rate_star.add((ImageView) rootView.findViewById(R.id.iv_fragment_place_basic_info_screen_tres));
		iv_rate_star.add((ImageView) rootView.findViewById(R.id.iv_fragment_place_basic_info_screen_quatro));
		iv_rate_star.add((ImageView) rootView.findViewById(R.id.iv_fragment_place_basic_info_screen_cinco));
		//UI Action Bar
		icFavActionBar = (ImageButton) rootView.findViewById(R.id.icone_fav);
		icBackActionBar = (ImageButton) rootView.findViewById(R.id.ib_voltar);
		icBackActionBar.setVisibility(View.VISIBLE);
		icEventos = (ImageButton) rootView.findViewById(R.id.iv_icone_eventos);
		Log.v("SPLACE", "END OF CARDAPIO INIT VIEWS");

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getPlaceCompleteData();
			}
		});
	}

	/**
	 * Filters the cached catalogue into menus whose type has a product matching every word of
	 * text, then redraws the list. A one-character text does nothing and leaves the current list,
	 * while an empty text only leaves search mode without redrawing.
	 */
	private void executeSearch(String text) {
		if (text == null) {
			return;
		}
		if (text.length() == 1) {
			return;
		}
		if (text.length() == 0) {
			isSearch = false;
			return;
		}
		isSearch = true;
		List<SpecificProduct> listResult = new ArrayList<>();
		String[] splitText = new String[0];
		try {
			splitText = text.split(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Splitting a text made only of spaces yields no words; the whole text is then used as the
		// one word. Note that doubled spaces give empty words, which every product contains.
		if (splitText.length == 0) {
			splitText = new String[]{text};
		}
		// A product is added once per word it matches, in accent-stripped lowercase description,
		// name or type, so the count of its copies tells how many words it matched.
		for (int i = 0; i < splitText.length; i++) {
			for (SpecificProduct product : allSpecificProductsForSearch) {
				if (SearchLocalUtils.removeAccent(product.getDescription().toLowerCase()).contains(SearchLocalUtils.removeAccent(splitText[i].toLowerCase()))
						|| SearchLocalUtils.removeAccent(product.getProductname().toLowerCase()).contains(SearchLocalUtils.removeAccent(splitText[i].toLowerCase()))
						|| SearchLocalUtils.removeAccent(product.getType().toLowerCase()).contains(SearchLocalUtils.removeAccent(splitText[i].toLowerCase()))) {
					listResult.add(product);
					Log.i("DEBUG_PRODUTOS", product.getCategoria() + " | " + product.getDetails());
				}
			}
		}

		//filtra por Produto
		List<String> listaAuxProdutos = new ArrayList<>();
		List<MenuModel> listMenuModel = new ArrayList<>();
		for (SpecificProduct product : listResult) {
			boolean flagContinue = true;
			int countExistes = 0;
			//Ja foi adicionado, continue
			flagContinue = !listaAuxProdutos.contains(product.getType());
			if (flagContinue) {
				//Verifica se se naquele menu tem mais de x resultados para serem encontrados.
				for (SpecificProduct p : listResult) {
					if (product.get_id().equals(p.get_id()) && product.isPromotion_item() == p.isPromotion_item()) {
						countExistes++;
					}
					if (countExistes == splitText.length) {
						break;
					}
				}
				if (countExistes == splitText.length) {
					listaAuxProdutos.add(product.getType());

					//Filtra pelo produto e Verifica para remover os menus desnecessarios XD
					for (MenuModel menuModel : place.getMenu()) {
						if (menuModel.getType().equals(product.getType())) {
							listMenuModel.add(menuModel);
							break;
						}
					}
				}
			}
		}
		listMenuModelsSearch = listMenuModel;
		setPlaceDetailData();
		showProgressLoading(false);

		// The pre-filled search is consumed here, in the static field and in the arguments, so it
		// is not applied again later.
		newSearch = "";
		getArguments().remove(BUNDLE_NEW_SEARCH);
	}

	/**
	 * Returns true when any string in the list equals the menu's type; a null menu or a null or
	 * empty list gives false.
	 */
	private boolean existeNaLista(MenuModel menuModel, List<String> listaAuxProdutos) {
		if (menuModel != null && listaAuxProdutos != null && !listaAuxProdutos.isEmpty()) {
			for (String id : listaAuxProdutos) {
				if (id.equals(menuModel.getType())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setUpActionBar() {
		if (place != null) {
			if (place.isSocialplace()) {
				icFavActionBar.setVisibility(View.VISIBLE);
			}
			icFavActionBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickFav();
				}
			});
		} else if (recentPlace != null) {
			icFavActionBar.setVisibility(View.VISIBLE);
		} else {
			icFavActionBar.setVisibility(View.GONE);
		}

		if (icBackActionBar != null) {
			icBackActionBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					myGetActivity().onBackPressed();
				}
			});

		}
	}

	private void setTable() {
		if (table != null && table.getUsers().size() > 0) {
		}
	}

	private void readTable() {
		// Reads the table stored on the user, keeps it in the static field and calls setTable;
		// errors are ignored.
		if (SocialPlaceApp.getGlobalContext().getUser_2().getTable() != null) {
			PlaceService.readTable(SocialPlaceApp.getGlobalContext().getUser_2().getTable(), new PlaceService.OnGetTable() {
				@Override
				public void onSuccess(TableModel tableModel) {
					table = tableModel;
					setTable();
				}

				@Override
				public void onError(String msg) {
				}
			});
		}
	}

	private void showDialogAvaliar() {
		// A one-element array so the anonymous listeners can change the vote; it starts at 5.
		final int[] rate_vote = {5};
		// Not cancelable, so only the two buttons close the dialog.
		MaterialDialog dialog = new MaterialDialog.Builder(myGetActivity())
				.customView(R.layout.custom_avaliacao, false)
				.cancelable(false)
				.show();

		View customViewDialogAvaliar = dialog.getView();

		final MaterialDialog finalDialog = dialog;
		final Button bt_avaliar = (Button) customViewDialogAvaliar.findViewById(R.id.bt_avaliar);
		bt_avaliar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rate_vote[0] != 0) {
					User u = SocialPlaceApp.getGlobalContext().getUser_2();
					// Both buttons clear the user's saiuMesa flag and save the user; submitting
					// does so before the rating request is sent.
					u.setSaiuMesa(false);
					SocialPlaceApp.getGlobalContext().updateUser(u);

					PlaceService.avaliarEstabelicimento(place.get_id(), rate_vote[0], new PlaceService.OnRatePlace() {
						@Override
						public void onSucess(JsonObject me) {
							finalDialog.dismiss();
							Toast.makeText(myGetActivity(), "Obrigado por avaliar!", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(String msg) {
							finalDialog.dismiss();
							Toast.makeText(myGetActivity(), msg, Toast.LENGTH_LONG).show();
						}
					});
				} else {
					Toast.makeText(myGetActivity(), "Defina sua avaliação.", Toast.LENGTH_SHORT).show();
				}
			}
		});


		final Button bt_nao_avaliar = (Button) customViewDialogAvaliar.findViewById(R.id.bt_nao_avaliar);
		bt_nao_avaliar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User u = SocialPlaceApp.getGlobalContext().getUser_2();
				u.setSaiuMesa(false);
				SocialPlaceApp.getGlobalContext().updateUser(u);

				finalDialog.dismiss();
			}
		});


		final ArrayList<ImageButton> rate_buttons = new ArrayList<>();
		rate_buttons.add((ImageButton) customViewDialogAvaliar.findViewById(R.id.bt_avaliacao_um));
		rate_buttons.add((ImageButton) customViewDialogAvaliar.findViewById(R.id.bt_avaliacao_dois));
		rate_buttons.add((ImageButton) customViewDialogAvaliar.findViewById(R.id.bt_avaliacao_tres));
		rate_buttons.add((ImageButton) customViewDialogAvaliar.findViewById(R.id.bt_avaliacao_quatro));
		rate_buttons.add((ImageButton) customViewDialogAvaliar.findViewById(R.id.bt_avaliacao_cinco));

		for (int i = 0; i < rate_buttons.size(); i++) {
			final ImageButton bt_rate = rate_buttons.get(i);

			bt_rate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped star's index gives the vote and lights every star up to it.
					// Example: the third star has index 2, giving a vote of 3 with stars 0 to 2
					// on.
					int location = rate_buttons.indexOf(bt_rate);
					rate_vote[0] = location + 1;
					for (int i = 0; i < rate_buttons.size(); i++) {
						if (i <= location) {
							rate_buttons.get(i).setBackgroundResource(R.drawable._star_on);
						} else {
							rate_buttons.get(i).setBackgroundResource(R.drawable._star_off);
						}
					}

				}
			});

		}
	}

	/**
	 * The icon's selected state says whether the place is a favourite now.
	 */
	private void clickFav() {
		if (icFavActionBar.isSelected()) {
			removeFavorite();
		} else {
			addFavorite();
		}
	}

	/**
	 * Asks for confirmation first; only a successful removal clears the icon's selected state.
	 */
	private void removeFavorite() {
		new MaterialDialog.Builder(myGetActivity())
				.content("Deseja remover este favorito?")
				.positiveText("Sim")
				.negativeText("Não")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						FavoriteService.removePlaceFavorite(place.get_id(), new FavoriteService.OnFavoritar() {
							@Override
							public void onSucess() {
								showSnack("Removido com sucesso");
								icFavActionBar.setSelected(false);
							}

							@Override
							public void onError(String msg) {
								showSnack(msg);
							}
						});
					}
				})
				.show();
	}

	/**
	 * A user who is not logged in is sent to the login screen with REQUEST_LOGIN_ADD_FAVORITE as
	 * request code.
	 */
	private void addFavorite() {
		if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
			FavoriteService.addPlaceFavorite(createFavoriteModel(), new FavoriteService.OnFavoritar() {
				@Override
				public void onSucess() {
					showSnack("Adicionado com sucesso");
					icFavActionBar.setSelected(true);
				}

				@Override
				public void onError(String msg) {
					showSnack(msg);
				}
			});
		} else {
			Intent intent = new Intent(myGetActivity(), ActivitySocialLogin.class);
			startActivityForResult(intent, REQUEST_LOGIN_ADD_FAVORITE);
		}
	}

	private FavoriteModel createFavoriteModel() {
		FavoriteModel model = new FavoriteModel();
		// The restaurant id is _id, or place_id when _id is empty; with both empty it is left
		// unset.
		if (!TextUtils.isEmpty(place.get_id())) {
			model.setRestaurant_id(place.get_id());
		} else if (!TextUtils.isEmpty(place.getPlace_id())) {
			model.setRestaurant_id(place.getPlace_id());
		}
		model.setName(place.getRestaurantname());
		model.setAddress(place.getAddress());
		model.setCard_brands(place.getCard_brands());
		return model;
	}

	/**
	 * An empty menu shows a toast; a user with no restaurant set opens FragmentPlaceCardapio, and
	 * a user with one set gets the check-in message.
	 */
	private void clickCardapioDelivery() {
		int len = place.getMenu().size();

		if (len == 0) {
			Toast.makeText(myGetActivity(), "Nenhum item no Menu", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getUser_2().getRestaurant())) {
				fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(place), null);
			} else {
				new MaterialDialog.Builder(myGetActivity())
						.content(R.string.msg_delivery_com_check_in)
						.positiveText("OK")
						.show();
			}
		}
	}

	@Override
	public void onItemClick(MenuModel menuModel, int position) {
		loadProductsAndGoToPizzaOrProducts(menuModel, position);
	}

	private void loadProductsAndGoToPizzaOrProducts(final MenuModel menuModel, int position) {
		((ActivityBase) myGetActivity()).showProgressDialog();
		if (CATEGORIA_FAVORITO.equalsIgnoreCase(menuModel.getCategoria_id())) {
			goToFavoriteFragment(menuModel);
		} else {
			// Only a menu whose category and type are both exactly "Pizza" opens the pizza screen.
			if (menuModel.getCategoria().equals("Pizza") && menuModel.getType().equals("Pizza")) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("place_model", place);
				bundle.putInt("CASE", currentCase);
				bundle.putSerializable("menu_model", menuModel);

				fragmentCallback.requestFragment(new FragmentPizzaMenu(), bundle);
			} else {
				// Page 1 with up to FragmentListOfProducts.PAGE_LIMIT products of this type. The
				// current search text, if any, is passed to narrow the list.
				String strBusca = edtSearch.getText().toString().isEmpty() ? null : edtSearch.getText().toString();
				WebServiceInterface.getListOfProducts(myGetActivity(),
						place.get_id(),
						menuModel.getType(),
						1,
						FragmentListOfProducts.PAGE_LIMIT,
						strBusca,
						null,
						new WebServiceInterface.OnGetListOfProducts() {
							@Override
							public void onError(String msg) {
								((ActivityBase) myGetActivity()).dismissProgressDialog();
								showDialogErro(msg);
								// A failed load shows the error and then goes back.
								myGetActivity().onBackPressed();
							}

							@Override
							public void onSuccess(List<SpecificProduct> list) {
								((ActivityBase) myGetActivity()).dismissProgressDialog();
								Bundle bundle = new Bundle();
								// The products travel to the list screen as a JSON string.
								bundle.putString("bundle_list_products", new Gson().toJson(list));
								bundle.putInt("CASE", currentCase);
								if (isSearch) {
									bundle.putString("search_text", edtSearch.getText().toString());
									// Opening a list from a search flags the search box to be
									// cleared on return (see onResume).
									shouldClearSearch = true;
								} else {
									shouldClearSearch = false;
								}
								bundle.putSerializable("place_model", place);
								bundle.putSerializable("menu_model", menuModel);

								//logica funciona para outros tipos de produtos além da Pizza
								fragmentCallback.requestFragment(new FragmentListOfProducts(), bundle);
							}
						});
			}
		}
	}

	/**
	 * For a logged-in user, fetches favourite products of this place; a non-empty list opens
	 * FragmentListOfProducts and an empty one shows a message. A user who is not logged in is sent
	 * to login with no request code.
	 */
	public void goToFavoriteFragment(final MenuModel menu) {
		if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
			WebServiceInterface.getListOfProductsFavorite(myGetActivity(),
					place.get_id(),
					"product",
					new WebServiceInterface.OnGetListOfProductsFavorite() {
						@Override
						public void onError(String msg) {
							showProgressDialog(false, null);
							showDialogErro(msg);
						}

						@Override
						public void onSuccess(List<SpecificProduct> list) {
							showProgressDialog(false, null);
							if (list != null && !list.isEmpty()) {
								Bundle bundle = new Bundle();
								bundle.putString("bundle_list_products", new Gson().toJson(list));
								bundle.putInt("CASE", currentCase);
								bundle.putSerializable("place_model", place);
								bundle.putSerializable("menu_model", menu);
								fragmentCallback.requestFragment(new FragmentListOfProducts(), bundle);
							} else {
								showSnack("Nenhum favorito adicionado");
							}
						}
					});
		} else {
			showProgressDialog(false, null);
			startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));
		}
	}

	private void initListeners() {

	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
		// Reads the range again when it was 0 at initViews, so the division below has a non-zero
		// divisor.
		if (mMaxScrollSize == 0) {
			mMaxScrollSize = appBarLayout.getTotalScrollRange();
		}
		// Example: a range of 400 and an offset of -60 give 15 percent, so the logo shrinks and
		// the profile photo fades in; an offset of -20 gives 5 percent and restores the expanded
		// layout.
		int currentScrollPercentage = (Math.abs(verticalOffset)) * 100
				/ mMaxScrollSize;

		// At exactly 10 percent with the logo showing, both branches run in turn, so the expanded
		// state remains.
		if (currentScrollPercentage >= PERCENTAGE_TO_ANIMATE_AVATAR
				&& mIsAvatarShown) {
			mIsAvatarShown = false;
			ivBannerLogo.animate().scaleY(0).scaleX(0).setDuration(DURATION_ANIMATION_LOGO).start();
			imgPerfilRestaurante.animate().alpha(1).setDuration(DURATION_ANIMATION_LOGO).start();
			container_buttons_bottom_bg.setVisibility(View.VISIBLE);
			container_buttons_top_bg.setVisibility(View.GONE);
		}

		if (currentScrollPercentage <= PERCENTAGE_TO_ANIMATE_AVATAR
				&& !mIsAvatarShown) {
			mIsAvatarShown = true;
			ivBannerLogo.bringToFront();
			ivBannerLogo.animate().scaleY(1).scaleX(1).setDuration(DURATION_ANIMATION_LOGO).start();
			imgPerfilRestaurante.animate().setDuration(DURATION_ANIMATION_LOGO).alpha(0).start();
			container_buttons_bottom_bg.setVisibility(View.GONE);
			container_buttons_top_bg.setVisibility(View.VISIBLE);
		}
	}

	private void showSnack(String msg) {
		Snackbar snackbar = Snackbar.make(fragment_place_cardapio_coordinator_layout, msg, Snackbar.LENGTH_SHORT);
		snackbar.getView().setBackgroundResource(R.color.blue_default_dark);
		snackbar.show();
	}

	/**
	 * Swaps the magnifier for a spinner while searching; nothing happens before initViews has
	 * bound both views.
	 */
	public void showProgressLoading(boolean isSearching) {
		if (ivSearchLupa != null && pbSearch != null) {
			if (isSearching) {
				ivSearchLupa.setVisibility(View.GONE);
				pbSearch.setVisibility(View.VISIBLE);
			} else {
				ivSearchLupa.setVisibility(View.VISIBLE);
				pbSearch.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Logs an "open_store" analytics event named after the restaurant; called only after a full
	 * load whose menu has items.
	 */
	public void sendEventToFirebase() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, place.getRestaurantname());
		FirebaseAnalytics.getInstance(myGetActivity()).logEvent("open_store", bundle);
	}
}
