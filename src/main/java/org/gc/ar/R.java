package org.gc.ar;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int list_item_selected=0x7f060006;
        public static final int opaque_red=0x7f060000;
        public static final int text=0x7f060004;
        public static final int title=0x7f060003;
        public static final int translucent_red=0x7f060001;
        public static final int transparent=0x7f060005;
        public static final int white=0x7f060002;
    }
    public static final class drawable {
        public static final int bg_popup=0x7f020000;
        public static final int bg_popup_full=0x7f020001;
        public static final int bussola=0x7f020002;
        public static final int bussola_land=0x7f020003;
        public static final int button_chiama=0x7f020004;
        public static final int button_chiama_norm=0x7f020005;
        public static final int button_chiama_press=0x7f020006;
        public static final int button_mail=0x7f020007;
        public static final int button_mail_norm=0x7f020008;
        public static final int button_mail_press=0x7f020009;
        public static final int button_sms=0x7f02000a;
        public static final int button_sms_norm=0x7f02000b;
        public static final int button_sms_press=0x7f02000c;
        public static final int cerca_metro=0x7f02000d;
        public static final int cerca_metro_norm=0x7f02000e;
        public static final int cerca_metro_press=0x7f02000f;
        public static final int chiama=0x7f020010;
        public static final int close=0x7f020011;
        public static final int credits=0x7f020012;
        public static final int custom_dialog_bg_popup=0x7f020013;
        public static final int custom_dialog_bg_popup_full=0x7f020014;
        public static final int custom_dialog_no=0x7f020015;
        public static final int custom_dialog_yes=0x7f020016;
        public static final int frecciaa=0x7f020017;
        public static final int header=0x7f020018;
        public static final int icon=0x7f020019;
        public static final int info=0x7f02001a;
        public static final int info_utenti=0x7f02001b;
        public static final int loader=0x7f02001c;
        public static final int loadinfo=0x7f02001d;
        public static final int main_bg=0x7f02001e;
        public static final int mappa=0x7f02001f;
        public static final int mappa_norm=0x7f020020;
        public static final int mappa_press=0x7f020021;
        public static final int marker_struttura=0x7f020022;
        public static final int menu=0x7f020023;
        public static final int menu_vert=0x7f020024;
        public static final int metro=0x7f020025;
        public static final int mmpp=0x7f020026;
        public static final int mmppp=0x7f020027;
        public static final int naviga=0x7f020028;
        public static final int naviga_blu=0x7f020029;
        public static final int naviga_norm=0x7f02002a;
        public static final int naviga_press=0x7f02002b;
        public static final int no=0x7f02002c;
        public static final int pallone=0x7f02002d;
        public static final int persona=0x7f02002e;
        public static final int realta_aumentata=0x7f02002f;
        public static final int realta_aumentata_norm=0x7f020030;
        public static final int realta_aumentata_press=0x7f020031;
        public static final int scende_metro=0x7f020032;
        public static final int splash_bg=0x7f020033;
        public static final int stazione=0x7f020034;
        public static final int terni_palazzo_spada=0x7f020035;
        public static final int text_background=0x7f020036;
        public static final int tu_sei_qui=0x7f020037;
        public static final int yes=0x7f020038;
    }
    public static final class id {
        public static final int ar=0x7f070016;
        public static final int cerca_metro=0x7f070012;
        public static final int close_credits=0x7f070003;
        public static final int close_main=0x7f070010;
        public static final int costom_dialog_id=0x7f070004;
        public static final int dialog_no=0x7f070007;
        public static final int dialog_text=0x7f070005;
        public static final int dialog_yes=0x7f070006;
        public static final int distance_seekbar=0x7f070018;
        public static final int fermata_text=0x7f070013;
        public static final int glsurfaceview=0x7f070000;
        public static final int goTo=0x7f070017;
        public static final int hud=0x7f070002;
        public static final int info=0x7f07000f;
        public static final int info_button_chiama=0x7f07000a;
        public static final int info_button_mail=0x7f07000b;
        public static final int info_button_sms=0x7f070009;
        public static final int info_text=0x7f07001a;
        public static final int list_item_image=0x7f07000e;
        public static final int list_item_layout=0x7f07000c;
        public static final int list_item_text=0x7f07000d;
        public static final int map=0x7f070015;
        public static final int metro_via=0x7f070014;
        public static final int optionsOk=0x7f070019;
        public static final int persona_text=0x7f070011;
        public static final int surface_camera=0x7f070001;
        public static final int utenti_parcheggi_text=0x7f070008;
    }
    public static final class layout {
        public static final int ar=0x7f030000;
        public static final int credits=0x7f030001;
        public static final int custom_dialog=0x7f030002;
        public static final int info=0x7f030003;
        public static final int list_item_metro=0x7f030004;
        public static final int main=0x7f030005;
        public static final int options=0x7f030006;
        public static final int splash=0x7f030007;
    }
    public static final class raw {
        public static final int mmpp=0x7f040000;
        public static final int mmppp=0x7f040001;
        public static final int monster_high=0x7f040002;
        public static final int pallonemetro=0x7f040003;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int citta=0x7f05000c;
        public static final int connessione_non_disponibile=0x7f05000a;
        public static final int distance_unit=0x7f050013;
        public static final int distanza_geografica=0x7f050007;
        public static final int distanza_non_disponibile=0x7f050006;
        public static final int download_dati=0x7f050004;
        public static final int gestori_parcheggi_text=0x7f050011;
        public static final int gestori_parcheggi_title=0x7f050010;
        public static final int gps_non_disponibile=0x7f050002;
        public static final int hello=0x7f050000;
        public static final int map_image=0x7f05000d;
        public static final int metri=0x7f050009;
        public static final int miglia=0x7f050012;
        public static final int posizione_non_disponibile=0x7f050003;
        public static final int ricerca_gps=0x7f050005;
        public static final int sms_text=0x7f05000b;
        public static final int utenti_parcheggi_text=0x7f05000f;
        public static final int utenti_parcheggi_title=0x7f05000e;
        public static final int via_non_disponibile=0x7f050008;
    }
}
