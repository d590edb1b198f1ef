package com.dorvinor;

public final class R {
}
