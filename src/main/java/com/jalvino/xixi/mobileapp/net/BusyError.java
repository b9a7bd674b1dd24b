package com.jalvino.xixi.mobileapp.net;

import com.android.volley.VolleyError;

//服务器忙错误
public class BusyError extends VolleyError {
}
