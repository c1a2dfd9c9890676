/*
 * Gathers the app's fixed values in one place: a log tag, backend endpoint strings with the name
 * of the auth header, a project identifier and a set of key names. Each endpoint joins one of two
 * base addresses with a path at compile time. Endpoints that contain placeholders must be
 * completed by the caller before use. Nothing here holds state or runs logic, and every field is a
 * public static final constant reached through its nested class.
 */
package br.com.vallavel.socialplace.app;

public class Constants {
    /**
     * A single tag string, so log output from classes that use it shares one label.
     */
    public static final String TAG_SP= "SPLACE";

    /**
     * This is an inner, non-static class, but its fields are compile-time constants, so they are
     * read as Constants.Service.NAME without creating any instance.
     */
    public class Service{
        public static final String URL_BASE = "https://api.app-backend.example:443/";

        /**
         * A second base address. The endpoints near the end are built on it instead of URL_BASE,
         * so the two groups can point at different hosts.
         */
        public static final String URL_BASE_NEW = "https://203.0.113.10/Api/";

        /**
         * Each endpoint in this block is URL_BASE followed by a path, and the joined string is
         * fixed at compile time. Editing URL_BASE therefore moves all of them at once, while code
         * compiled against the old value keeps the old string.
         */
        public static final String SMS_SEND = URL_BASE +"/api/sendvalidationpin";

        public static final String SMS_RESENT = URL_BASE +"/api/resentvalidationpin";

        public static final String SEND_PIN = URL_BASE + "/api/validatephonenumber";

        public static final String ESQUECI_SENHA = URL_BASE + "/api/resetpasswordsms";

        public static final String GET_TAGS = URL_BASE + "/api/v2/gettags";

        public static final String FIND_PLACE = URL_BASE + "/api/v2/getrestaurantbylocation";

        public static final String GET_RESTAURANT_NEAR_NO_TOKEN = URL_BASE + "/maps/getrestaurantnearnotoken";

        /**
         * Constants containing %s are format templates, and the caller must fill every
         * placeholder. For example, String.format(READ_TABLE, 7) ends with table_id=7.
         */
        public static final String READ_TABLE = URL_BASE + "/api/readtable?table_id=%s";

        public static final String GET_EVENTS = URL_BASE + "/api/readevent?restaurant_id=%s";

        /**
         * The two placeholders are filled in order, search text first and page second. Formatting
         * with ("abc", 2) yields search=abc&page=2.
         */
        public static final String FIND_PESSOAS = URL_BASE + "/api/searchuser?search=%s&page=%s";

        public static final String ATUALIZA_DADOS_USER= URL_BASE + "/api/readuser?user_id=%s";

        public static final String CHECK_IN = URL_BASE + "/api/checkin";

        public static final String MEUS_DELIVERYS = URL_BASE + "/api/mydelivery";

        public static final String CANCELAR_DELIVERY = URL_BASE + "/api/cancelorder?order_id=%s";

        public static final String VERIFY_STATUS_DELIVERY = URL_BASE + "/api/readorder?order_id=%s";

        public static final String GET_USER_ADDRESS_BY_LOCATION = URL_BASE + "/api/getuseraddressbylocation";

        public static final String USER_CHECKIN = URL_BASE + "/maps/usercheckin";

        /**
         * The arguments fill chat_id and then last_seen, so swapping them swaps the two query
         * values.
         */
        public static final String GET_MESSAGE_CHAT = URL_BASE + "/api/readchat?chat_id=%s&last_seen=%s";

        public static final String SEND_MESSAGE = URL_BASE + "/api/sendmessage";

        public static final String GET_CHAT = URL_BASE + "/api/getchatlist";

        public static final String DELETAR_CHAT = URL_BASE + "/api/deletechat2";

        public static final String BLOQUEAR_CHAT = URL_BASE + "/api/deletechat";

        public static final String AVALIAR_ESTABELECIMENTO = URL_BASE + "/api/raterestaurant";

        public static final String ATUALIZA_DADOS_USER_INFO= URL_BASE + "/api/readuserinfo?user_id=%s";

        public static final String PAGAMENTO_CONTA = URL_BASE + "/api/closetab";

        public static final String AUTORIZAR_USER_MESA = URL_BASE + "/api/alloworder";

        public static final String EXCLUIR_MSG_CHAT = URL_BASE + "/api/erasemessage?chat_id=%s";

        public static final String GET_FAVORITE = URL_BASE + "/api/getfavorite";

        public static final String REGISTER_DEVICE = URL_BASE + "/api/registerdevice";

        public static final String ADD_FAVORITE = URL_BASE + "/api/addfavorite";

        public static final String REMOVE_FAVORITE = URL_BASE + "/api/remfavorite";

        /**
         * This has the same path as ADD_FAVORITE, and REMOVE_PRODUCT_FAVORITE matches
         * REMOVE_FAVORITE. Each pair resolves to an identical string.
         */
        public static final String ADD_PRODUCT_FAVORITE = URL_BASE + "/api/addfavorite";

        public static final String REMOVE_PRODUCT_FAVORITE = URL_BASE + "/api/remfavorite";

        public static final String ORDER_DELIVERY = URL_BASE + "/api/v2/orderdelivery";
        public static final String PAGAMENT_DELIVERY = URL_BASE + "/api/orderdelivery";

        public static final String ADD_UPDATE_ADDRESS = URL_BASE + "/api/addeditaddress";

        public static final String GET_CREDIT_USER = URL_BASE + "/api/getusercredit";

        /**
         * Identical in value to ATUALIZA_DADOS_USER, with one user_id placeholder.
         */
        public static final String GET_LIST_PLACE_FAVORITO = URL_BASE + "/api/readuser?user_id=%s";

        public static final String VERIFICA_ATENDIMENTO_BAIRRO = URL_BASE + "/api/checkfreedistrict";

        /**
         * The first argument fills cidade_id and the second fills restaurant.
         */
        public static final String GET_DISTRICTS = URL_BASE + "/api/getcitydistrict?cidade_id=%s&restaurant=%s";

        public static final String ORDER_DELIVERY_PAYMENT = URL_BASE + "/api/v2/orderdeliverypayment";

        public static final String CALCULAR_CUPOM = URL_BASE + "/api/v2/orderdeliverycupomcalculate";

        public static final String SIMULAR_CUPOM = URL_BASE + "/api/v2/orderdeliverycupomsimulate";

        public static final String USAR_CUPOM = URL_BASE + "/api/v2/orderdeliverycupom";

        /**
         * Two placeholders: uf_id first, then restaurant.
         */
        public static final String GET_CIDADES = URL_BASE + "/admin/cidadeuf?uf_id=%s&restaurant=%s";

        public static final String FIND_PESSOAS_NEAR = URL_BASE + "/maps/getusersnearall";

        public static final String CALC_DELIVERY_FEE = URL_BASE + "/api/v2/calcdeliveryfee";

        /**
         * Holds only the name of the request header that carries the auth token, kept apart from
         * the endpoint strings.
         */
        public class Header{
            public static final String TOKEN = "x-auth-token";
        }

        /**
         * Equals the bare second base address with no path added.
         */
        public static final String BLOCK_USER_NEAR = URL_BASE_NEW;

        public static final String FIND_PESSOAS_NEAR_BY_NAME = URL_BASE_NEW + "/User/GetUserFindByNome";

        /**
         * Identical in value to FIND_PLACE.
         */
        public static final String GET_LIST_PLACE_FOR_LOCATION = URL_BASE + "/api/v2/getrestaurantbylocation";

        /**
         * An absolute template that uses neither base address. Its single %s is filled by the
         * caller.
         */
        public static final String AUTO_COMPLETO_CEP = "https://viacep.com.br/ws/%s/json/";

        public static final String GET_PLACE_IS_OPEN = URL_BASE_NEW + "/EstabelecimentoPessoas/GetAbertoFechado/%s";

        public static final String NEW_CHECKIN= URL_BASE_NEW + "/EstabelecimentoPessoas/UserCheckin";

        /**
         * The two placeholders fill the first two path segments, and the trailing 1/100 is fixed.
         * Formatting with (a, b) always ends in /a/b/1/100.
         */
        public static final String GET_LIST_PLACE_FOR_LOCATION_NEW = URL_BASE_NEW + "/EstabelecimentoPessoas/GetUserRestaurantNear/%s/%s/1/100";
    }

    /**
     * Written as a hexadecimal literal. Because it is a static final int constant, its value is
     * inlined wherever it is used, so changing it requires recompiling every user.
     */
    public static final int LOCATION_REQUEST = 0xc6d;

//      ID DO PROJETO google-services.json
    public static class GCM{
        public static final String ID_PROJECT  = "YOUR_GCM_PROJECT_ID";
    }

    /**
     * Shares its simple name with Android's SharedPreferences type, so any file that imports both
     * must qualify one of them. The fields below are plain string key names.
     */
    public class SharedPreferences{
        public static final String PATH_APP = "path_app_social_place_shared";
        public static final String DEVICE_ID_FIREBASE_PUSH = "device_id_firebase_push";
        public static final String DATA_USER = "data_user";
        public static final String DATA_COMANDA = "data_comanda";
        public static final String LIST_CHAT = "list_chat";
        public static final String DATA_DELIVERY = "data_delivery";
        public static final String READ_MESSAGES = "read_message";
        public static final String DATA_CARD_CREDIT = "data_card_credit";
        public static final String USER_ADDRESS_SEARCH = "user_address_search";

        //Primeira vez que abre a app para a verificação da validação de SMS
        public static final String USER_FIRST_TIME = "user_first_time";
        public static final String NOVO_CADASTRO = "novo_cadastro";
        public static final String PRE_LOGIN = "prelogin";

        /**
         * The value does not match the constant's name, so lookups must go through this constant
         * rather than a string derived from the name.
         */
        public static final String DATA_LAST_PHONE_ESQUECI_SENHA = "data_sms_code";

        public static final String DATA_GUIDE = "data_guide";

        public static final String FILTER_FIRST_TIME = "filter_first_time";

        public static final String DEEP_LINK_OR_REFERRER_INSTALL_ACTION_DO_AFTER_LOGIN = "deep_link_or_referrer_install_action_do_after_login";

        //Chave para indicar que o user já escolheu pular a escolha de simlação de casos pra filtro de estabelecimentos
        public static final String USER_CHOOSE_CASE_AUTO_SELECTION_DONT_SHOW_AGAIN_POPUP = "choose_case_asdsap_";

        /**
         * Like the other keys here, this value must stay unique within the class, or two constants
         * would name the same entry.
         */
        public static final String MAP_CONFIG = "map_config";

        public static final String HAS_SEEN_FIRST_TIME_POPUP = "has_seen_first_time_popup";

        public static final String CATEGORY_OPENED_FIRST_TIME_FILTER = "category_opened_ft_filter";

        public static final String CATEGORY_OPENED_FIRST_TIME = "category_opened_ft";

        /**
         * SPLASH_IMG_ORDER and SPLASH_IMG_ORDER_KEY are separate constants with different values,
         * so the two are not interchangeable.
         */
        public static final String SPLASH_IMG_ORDER = "order_of_img_in_splash";

        public static final String SPLASH_IMG_ORDER_KEY = "order_of_img_in_splash_key";

        public static final String DATA_LOCATION_TRACKER_LAST_LOCATION = "location_tracker_last_location";

        /**
         * Unlike the other keys, this value is uppercase. String matching is case-sensitive, so it
         * must be used exactly as written.
         */
        public static final String DATA_PEDIDO_CARRINHO = "DATA_PEDIDO_CARRINHO";

    }

}
